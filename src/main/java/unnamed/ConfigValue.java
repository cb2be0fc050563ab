/*
 * Immutable value holding a delta, a maximum allowed delay and a flag set, with equality, hash and
 * text form over all three fields.
 */
package unnamed;

import java.util.Set;

public final class ConfigValue {
    public final long delta;
    public final long maxAllowedDelay;
    public final Set flags;

    public ConfigValue(Set flags, long delta, long maxAllowedDelay){
        this.delta = delta;
        this.maxAllowedDelay = maxAllowedDelay;
        this.flags = flags;
    }

    public boolean equals(Object other){
        if(other == this){
            return true;
        }
        // Flags compare by Set.equals, so flags must be non-null here and in hashCode.
        if(other instanceof ConfigValue ConfigVal){
            return this.delta == ConfigVal.delta && 
            this.maxAllowedDelay == ConfigVal.maxAllowedDelay && this.flags.equals(ConfigVal.flags);
        }
        return false;
    }

    public int hashCode(){
        long delta = this.delta;
        long maxAllowedDelay = this.maxAllowedDelay;
        // Each long is folded to an int by XORing its two halves, then the fields are mixed in
        // order with the 1000003 multiplier.
        return (((int) (delta ^ (delta >>> 32))
        ^ 1000003) * 1000003
        ^ (int)(maxAllowedDelay ^ (maxAllowedDelay >>> 32))) * 1000003
        ^ this.flags.hashCode();
    }
    
    public String toString(){
        return "ConfigValue{" +
            "delta=" + this.delta +
            ", maxAllowedDelay=" + this.maxAllowedDelay +
            ", flags=" + this.flags +
            "}";
    }
}
