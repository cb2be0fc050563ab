/*
 * Package-private empty interface whose only member is the empty nested interface Signature2.
 */
package unnamed;

interface SignatureHolder {

    interface Signature2 {
    }
}
