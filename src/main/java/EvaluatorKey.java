/**
 * Llave asociada con una evaluación.
 */
public final class EvaluatorKey {

    /**
     * Compared with equals position by position, so (a, b) and (b, a) are different keys unless a
     * equals b.
     */
    private Object first;
    private Object second;

    /**
     * @param first Primer valor de la llave.
     * @param second Segundo valor de la llave.
     */
    public EvaluatorKey(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    /**
     * @param object Objeto a comparar.
     * 
     * @return Verdadero si concuerda.
     */
    public final boolean equals(Object object) {
        // Both fields are dereferenced here and in hashCode without null checks, so both must be
        // non-null.
        if (object == null || object.getClass() != getClass()) {
            return false;
        }
        EvaluatorKey evaluatorKey = (EvaluatorKey) object;

        if (!first.equals(evaluatorKey.first) || !second.equals(evaluatorKey.second)) {
            return false;
        }
        return true;
    }

    /**
     * @return La suma de los hashcode.
    */
    public final int hashCode() {
        // Swapped pairs get the same sum and collide in the table, but equals still tells them
        // apart.
        return first.hashCode() + second.hashCode();
    }
}
