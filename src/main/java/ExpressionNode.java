// an element in the expression tree.  an operator node has one or two children,
// except leaf nodes, which have a constant or a symbol and no children.
public final class ExpressionNode {

    private final ExpressionNode left, right;
    private final CalcNumber constant;
    private final int op;

    // scales the argument of a trigonometric function by PI/180 or PI/200,
    // depending on the angle unit
    private static CalcNumber applyAngleUnit(CalcNumber v) {
        // Unit 1 is treated as degrees and unit 2 as gradians; any other value leaves the argument
        // unchanged, as radians. For example 90 in unit 1 becomes PI/2.
        if (CalcMode.angleMode == 1) {
            v.multiply(CalcNumber.PI);
            v.divide(180);
        } else if (CalcMode.angleMode == 2) {
            v.multiply(CalcNumber.PI);
            v.divide(200);
        }
        return v;
    }

    // scales the result of an inverse trigonometric function back by 180/PI
    // or 200/PI
    private static CalcNumber restoreAngleUnit(CalcNumber v) {
        // The inverse of applyAngleUnit: in unit 1 a result of PI/2 becomes 90.
        if (CalcMode.angleMode == 1) {
            v.multiply(180);
            v.divide(CalcNumber.PI);
        } else if (CalcMode.angleMode == 2) {
            v.multiply(200);
            v.divide(CalcNumber.PI);
        }
        return v;
    }

    public ExpressionNode(CalcNumber n) {
        left = right = null;
        // An op of -1 is never read, since evaluate returns a copy of the constant first.
        op = -1;
        constant = n;
    }

    // leaf nodes
    public ExpressionNode(int op) {
        left = right = null;
        this.op = op;
        constant = null;
    }

    // functions have their operand as the left child
    public ExpressionNode(int op, ExpressionNode nLeft) {
        left = nLeft;
        right = null;
        this.op = op;
        constant = null;
    }

    public ExpressionNode(int op, ExpressionNode nLeft, ExpressionNode nRight) {
        left = nLeft;
        right = nRight;
        this.op = op;
        constant = null;
    }

    // evaluates the result of this node, not anything higher/to the right
    public final CalcNumber evaluate() {
        if (constant != null)
            return new CalcNumber(constant);
        CalcNumber v, w;
        switch (op) {
            // rnd, x, y and ANS take no operands and return before the children are evaluated,
            // since their nodes have no left child.
            case Evaluator.rnd:
                v = new CalcNumber();
                v.random();
                return v;
            case Evaluator.x:
                return new CalcNumber(Evaluator.leftOperand);
            case Evaluator.y:
                return new CalcNumber(Evaluator.rightOperand);
            case Evaluator.ANS:  // latest result kept in the history
                return new CalcNumber(IxreTor.history.latestResult);
        }
        v = left.evaluate();
        // Unary operations have no right child, so w is null for them.
        w = (right == null)? null : right.evaluate();
        switch (op) {
            case Evaluator.PLUS:
                v.add(w); break;
            case Evaluator.MINUS:
                // A null right operand means unary minus.
                if (w != null)
                    v.subtract(w);
                else
                    v.negate();
                break;
            case Evaluator.TIMES:
                v.multiply(w); break;
            case Evaluator.DIV:
                v.divide(w); break;
            case Evaluator.POW:
                v.pow(w); break;
            case Evaluator.SQRT:
                v.sqrt(); break;
            case Evaluator.CBRT:
                v.cbrt(); break;
            case Evaluator.ROOT:  // root: power of the reciprocal
                // The y-th root of x is computed as x to the power 1/y, so 8 root 3 gives 2.
                w.reciprocal();
                v.pow(w);
                break;
            case Evaluator.LOG10:
                v.log10(); break;
            case Evaluator.LOG2:
                v.log2(); break;
            case Evaluator.LN:
                v.ln(); break;
            case Evaluator.LOG:  // logarithm to the base of the right operand
                // Change of base: ln(x) / ln(b), so 8 with base 2 gives 3.
                v.ln();
                w.ln();
                v.divide(w);
                break;
            case Evaluator.EXP:
                v.exp(); break;
            case Evaluator.SIN:
                applyAngleUnit(v).sin();
                break;
            case Evaluator.COS:
                applyAngleUnit(v).cos();
                break;
            case Evaluator.TAN:
                applyAngleUnit(v).tan();
                break;
            case Evaluator.ASIN:
                v.asin();
                restoreAngleUnit(v);
                break;
            case Evaluator.ACOS:
                v.acos();
                restoreAngleUnit(v);
                break;
            case Evaluator.ATAN:
                v.atan();
                restoreAngleUnit(v);
                break;
            case Evaluator.SINH:
                v.sinh(); break;
            case Evaluator.COSH:
                v.cosh(); break;
            case Evaluator.TANH:
                v.tanh(); break;
            case Evaluator.ASINH:
                v.asinh(); break;
            case Evaluator.ACOSH:
                v.acosh(); break;
            case Evaluator.ATANH:
                v.atanh(); break;
            case Evaluator.FAC:
                v.factorial(); break;
            case Evaluator.P:  // permutations
                 // A negative integer n with integer k uses the extension n!/(n-k)! = (-1)^k
                 // (k-n-1)!/(-n-1)!. With n = -2 and k = 3 this gives 4!/1! = 24, negated to -24.
                 if (v.isNegative() && w.isInteger()) { 
                     // negative n: (k-n-1)! / (-n-1)!, negated for odd k
                     final boolean nLessK = w.isOdd();
                     v.negate();
                     // v becomes -n-1 and w becomes k-n-1; reverseDivide is taken to leave w / v
                     // in v.
                     v.subtract(CalcNumber.ONE);
                     w.add(v);
                     w.factorial();
                     v.factorial();
                     v.reverseDivide(w);
                     if (nLessK)
                         v.negate(); 
                     break;
                 }
                 // otherwise n! / (n-k)!
                 w.negate();
                 w.add(v);
                 w.factorial();
                 v.factorial();
                 v.divide(w);
                 break;
            case Evaluator.C: {  // combinations
                final CalcNumber kFactorial = new CalcNumber();
                // The same sign extension as permutations with k! added to the divisor. With n =
                // -2 and k = 3 this gives 4!/(1! 3!) = 4, negated to -4.
                if (v.isNegative() && w.isInteger()) {
                    // negative n: (k-n-1)! / ((-n-1)! k!), negated for odd k
                    final boolean nLessK = w.isOdd();
                    kFactorial.set(w);
                    kFactorial.factorial();
                    v.negate();
                    v.subtract(CalcNumber.ONE);
                    w.add(v);
                    w.factorial();
                    v.factorial();
                    v.multiply(kFactorial);
                    v.reverseDivide(w);
                    if (nLessK)
                        v.negate();
                    break;
                }
                // otherwise n! / ((n-k)! k!)
                kFactorial.set(w);
                kFactorial.factorial();
                w.negate();
                w.add(v);
                w.factorial();
                w.multiply(kFactorial);
                v.factorial();
                v.divide(w);
                break;
            }
            case Evaluator.ABS:
                v.abs();
                break;
            case Evaluator.SGN:
                // Sign 0 gives one and any other sign gives minus one; zero stays zero.
                if (!v.equals(CalcNumber.ZERO))
                    v.set((v.sign == 0)? CalcNumber.ONE : CalcNumber.MINUS_ONE);
                break;
            case Evaluator.ROUND:
                v.round();
                break;
            case Evaluator.FLOOR:
                v.floor();
                break;
            case Evaluator.CEIL:
                v.ceil();
                break;
        }
        return v;
    }
}
