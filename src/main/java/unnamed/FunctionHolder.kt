package unnamed

/**
 * SlotProvider subtype adding two covariant type parameters, no new members.
 */
public interface FunctionHolder<out T, out F> : SlotProvider
