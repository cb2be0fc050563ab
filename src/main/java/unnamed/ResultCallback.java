/*
 * Fixes the type argument of TypedCallback to CallbackPayload and adds no members.
 */
package unnamed;

public interface ResultCallback extends TypedCallback<CallbackPayload> {
}
