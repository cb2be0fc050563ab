/*
 * Seven boolean setters, each calling the inherited i() and then passing its value to its own
 * setter on the inherited field n, cast to ml8. The constructor hands the default instance to the
 * superclass. Every setter keeps the same order, i() first and the forward second, and a new
 * setter should follow it.
 */
package unnamed;

public final class BooleanSettingsHolder extends iy7 implements tz7 {
    public final void setOption1(boolean z) {
        i();
        ((ml8) this.n).F(z);
    }

    public final void setOption2(boolean z) {
        i();
        ((ml8) this.n).G(z);
    }

    public final void setOption3(boolean z) {
        i();
        ((ml8) this.n).H(z);
    }

    public final void setOption4(boolean z) {
        i();
        ((ml8) this.n).I(z);
    }

    public final void setOption5(boolean z) {
        i();
        ((ml8) this.n).J(z);
    }

    public final void setOption6(boolean z) {
        i();
        ((ml8) this.n).K(z);
    }

    public final void setOption7(boolean z) {
        i();
        ((ml8) this.n).L(z);
    }

    public BooleanSettingsHolder(ky7 defaultInstance) {
        super(defaultInstance);
    }
}
