package unnamed;

/**
 * Delegate type that zzb keeps a static field of; it carries nothing.
 */
public class BinderDelegate {
}
