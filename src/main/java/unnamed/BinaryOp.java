/*
 * Evaluates one two-operand node of an expression tree. evaluate computes the left operand, then
 * the right, and the integer op code chosen at construction picks the arithmetic applied to the
 * left Number in place; that same object is returned. Codes 42 and 43 build factorial ratios, with
 * a separate path when the left value is negative and the right is an integer.
 */
package unnamed;

/**
 * This class represents a binary mathematical operation.
 */
public final class BinaryOp implements Expression {
    private final Expression left, right;
    /**
     * Matched only in evaluate; a code with no case there makes evaluate return the left value
     * untouched.
     */
    private final int op;

    /** Initialize an operation and its operands. */
    public BinaryOp(int op, Expression left, Expression right) {
        this.op = op;
        this.left = left;
        this.right = right;
    }

    /** Evaluates the result of this operation. */
    public final Number evaluate() {
        Number u = left.evaluate();
        Number v = right.evaluate();
        Number tmp;

        switch(op) {
            case 11:
                u.add(v);
                return u;

            case 12:
                u.subtract(v);
                return u;

            case 13:
                u.multiply(v);
                return u;

            case 14:
                u.divide(v);
                return u;

            case 16:
                u.pow(v);
                return u;

            case 42:
                // Both factorials are taken after u becomes -u-1 and v becomes v plus that value;
                // v's oddness is read first because v is overwritten.
                if(u.isNegative() && v.isInteger()) {
                    boolean isOdd = v.isOdd();
                    u.negate();
                    u.subtract(Number.ONE);
                    v.add(u);
                    v.factorial();
                    u.factorial();
                    u.reverseDivide(v);

                    if(isOdd)
                        u.negate();
                }
                else {
                    System.out.println(u.toString());
                    System.out.println(v.toString());
                    // For u=5, v=2: v becomes 3, and u becomes 5!/3! = 120/6 = 20.
                    v.negate();
                    v.add(u);
                    v.factorial();
                    u.factorial();
                    u.divide(v);
                    System.out.println(u.toString());
                }
                return u;

            case 43:
                // tmp keeps v! because v is overwritten with u-v; for u=5, v=2 the result is
                // 120/(3!·2!) = 10.
                tmp = new Number();

                if(u.isNegative() && v.isInteger()) {
                    boolean isOdd = v.isOdd();
                    tmp.set(v);
                    tmp.factorial();
                    u.negate();
                    u.subtract(Number.ONE);
                    v.add(u);
                    v.factorial();
                    u.factorial();
                    u.multiply(tmp);
                    u.reverseDivide(v);

                    if(isOdd)
                        u.negate();
                }
                else {
                    tmp.set(v);
                    tmp.factorial();
                    v.negate();
                    v.add(u);
                    v.factorial();
                    v.multiply(tmp);
                    u.factorial();
                    u.divide(v);
                }
                return u;

            default:
                 return u;
        }
    }
}
