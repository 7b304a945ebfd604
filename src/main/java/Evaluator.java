/*
 * Recursive-descent parser and evaluator for expressions given as a sequence of token strings.
 * parse() walks the tokens with advance(), builds ExpressionNode trees on a shared stack from the
 * lowest precedence level (sums) down to numbers, and keeps the finished tree in currentNode.
 * evaluate() and evaluateBinary() then set the public operand fields and evaluate that tree,
 * memoizing results in a Hashtable keyed by the operands. All state is static, so only one
 * expression is active at a time, and parse must run before any evaluation.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

/**
 * Analiza expresiones.
 */
public final class Evaluator {

    /**
     * The position of each token is its code and matches the int constants below. Function tokens
     * include their opening bracket, so "sin(" both names the function and opens its argument.
     */
    public static final String[] tokens = {
        "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", ".",
        "+", "-", "*", "/", "%", "^",
        "(", ")", ";",
        "PI", "e", "RND", "LN2", "LN10", "LOG2E", "LOG10E", "SQRT2",
        "rnd", "x", "y", "ANS",
        "sqrt(", "cbrt(", "root(", "log10(", "log2(", "ln(", "log(", "exp(",
        "sin(", "cos(", "tan(",
        "asin(", "acos(", "atan(",
        "sinh(", "cosh(", "tanh(",
        "asinh(", "acosh(", "atanh(",
        "fac(", "P(", "C(",
        "abs(", "sgn(",
        "round(", "floor(", "ceil("
    };
    /**
     * Codes below DOT are digits; parseNumber relies on this ordering.
     */
    public static final int ZERO = 0;
    public static final int ONE = 1;
    public static final int TWO = 2;
    public static final int THREE = 3;
    public static final int FOUR = 4;
    public static final int FIVE = 5;
    public static final int SIX = 6;
    public static final int SEVEN = 7;
    public static final int EIGHT = 8;
    public static final int NINE = 9;
    public static final int DOT = 10;
    public static final int PLUS = 11;
    public static final int MINUS = 12;
    public static final int TIMES = 13;
    public static final int DIV = 14;
    public static final int REM = 15;
    public static final int POW = 16;
    public static final int L_BRACKET = 17;
    public static final int R_BRACKET = 18;
    public static final int SEPAR = 19;
    public static final int PI = 20;
    public static final int E = 21;
    public static final int RND = 22;
    public static final int LN2 = 23;
    public static final int LN10 = 24;
    public static final int LOG2E = 25;
    public static final int LOG10E = 26;
    public static final int SQRT2 = 27;
    public static final int rnd = 28;
    public static final int x = 29;
    public static final int y = 30;
    public static final int ANS = 31;
    public static final int SQRT = 32;
    public static final int CBRT = 33;
    public static final int ROOT = 34;
    public static final int LOG10 = 35;
    public static final int LOG2 = 36;
    public static final int LN = 37;
    public static final int LOG = 38;
    public static final int EXP = 39;
    public static final int SIN = 40;
    public static final int COS = 41;
    public static final int TAN = 42;
    public static final int ASIN = 43;
    public static final int ACOS = 44;
    public static final int ATAN = 45;
    public static final int SINH = 46;
    public static final int COSH = 47;
    public static final int TANH = 48;
    public static final int ASINH = 49;
    public static final int ACOSH = 50;
    public static final int ATANH = 51;
    public static final int FAC = 52;
    public static final int P = 53;
    public static final int C = 54;
    public static final int ABS = 55;
    public static final int SGN = 56;
    public static final int ROUND = 57;
    public static final int FLOOR = 58;
    public static final int CEIL = 59;
    /**
     * Code for the end of input. It matches no case in any switch and is not below DOT.
     */
    public static final int NONE = 100;
    /**
     * Operands of the latest evaluate or evaluateBinary call, assigned before the tree is
     * evaluated.
     */
    public static CalcNumber leftOperand;
    public static CalcNumber rightOperand;
    private static Enumeration tokenStream;
    private static String currentToken;
    private static int currentCode;
    /**
     * Root of the last parsed tree; evaluateCurrent needs a successful parse() first.
     */
    private static ExpressionNode currentNode;
    /**
     * Each parse step leaves exactly one net node here. Binary steps pop the right operand first,
     * then the left.
     */
    private static Stack nodeStack = new Stack();
    /**
     * Maps a CalcNumber (one operand) or an EvaluatorKey (an operand pair) to its result for the
     * current tree.
     */
    private static Hashtable cache = new Hashtable();
    /**
     * These shared constant nodes are pushed into every tree that uses them instead of being
     * rebuilt on each parse.
     */
    private final static ExpressionNode piNode = new ExpressionNode(CalcNumber.PI);
    private final static ExpressionNode eNode = new ExpressionNode(CalcNumber.E);
    private final static ExpressionNode ln2Node = new ExpressionNode(CalcNumber.LN2);
    private final static ExpressionNode ln10Node = new ExpressionNode(CalcNumber.LN10);
    private final static ExpressionNode log2eNode = new ExpressionNode(CalcNumber.LOG2E);
    private final static ExpressionNode log10eNode = new ExpressionNode(CalcNumber.LOG10E);
    private final static ExpressionNode sqrt2Node = new ExpressionNode(CalcNumber.SQRT2);
    private final static ExpressionNode ansNode = new ExpressionNode(ANS);
    private final static ExpressionNode yNode = new ExpressionNode(y);
    private final static ExpressionNode xNode = new ExpressionNode(x);
    private final static ExpressionNode rndNode = new ExpressionNode(rnd);

    /**
     * Carga el siguiente token e indica el código respectivo.
     * 
     * @exception Exception
     */
    private static void advance() throws Exception {
        // At the end of input, currentToken becomes empty and currentCode becomes NONE, so parsing
        // stops without a special check.
        if (!tokenStream.hasMoreElements()) {
            currentToken = "";
            currentCode = NONE;
            return;
        }
        currentToken = (String) tokenStream.nextElement();
        currentCode = tokenIndex(currentToken);
    }

    /**
     * @param token Token a comparar.
     * 
     * @return El código del token.
     * 
     * @exception Exception
     */
    public static int tokenIndex(String token) throws Exception {
        // Compares references, not text: only the String objects stored in tokens match, so
        // callers must pass those exact instances, as the Menu leaves do. Anything else, even an
        // equal string, throws.
        for (int i = 0; i < tokens.length; i++) {
            if (token == tokens[i]) {
                return i;
            }
        }
        throw new Exception("Comando desconocido");
    }

    /**
     * Evalúa la expresión actual guardando el resultado en caché.
     * 
     * @param key Clave de la caché.
     * 
     * @return El resultado de la evaluación.
     */
    private static CalcNumber evaluateCached(Object key) {
        // Only the first call with a given key evaluates the tree; repeated calls are served from
        // the table.
        CalcNumber result = (CalcNumber) cache.get(key);

        if (result == null) {
            result = evaluateCurrent();

            // Above 1500 entries, up to 500 keys are dropped in enumeration order before the new
            // one is added. At 1501 entries the table falls to 1001 and then holds 1002.
            if (cache.size() > 1500) {
                Enumeration keys = cache.keys();

                for (int i = 0; i < 500; i++) {
                    if (keys.hasMoreElements()) {
                        cache.remove(keys.nextElement());
                    }
                }
            }
            cache.put(key, result);
        }
        // Callers get a new CalcNumber built from the result, not the instance held in the cache.
        return new CalcNumber(result);
    }

    /**
     * @return El resultado de un análisis binario.
     */
    public static CalcNumber evaluateBinary(CalcNumber left, CalcNumber right) {
        leftOperand = left;
        rightOperand = right;
        // The key is position-sensitive, so the pair (a, b) is cached separately from (b, a).
        return evaluateCached(new EvaluatorKey(new CalcNumber(left), new CalcNumber(right)));
    }

    /**
     * @return El resultado de una simple evaluación.
     */
    public static CalcNumber evaluate(CalcNumber operand) {
        // Single-operand evaluation clears rightOperand and keys the cache on the operand alone.
        leftOperand = operand;
        rightOperand = null;
        return evaluateCached(new CalcNumber(operand));
    }

    /**
     * @return Número analizado.
     */
    public static CalcNumber evaluateCurrent() {
        return currentNode.evaluate();
    }

    /**
     * Limpia el registro de la última evaluación.
     */
    public static void clearCache() {
        cache.clear();
    }

    /**
     * Analiza una expresión dada como secuencia de tokens.
     * 
     * @param expression Expresión a analizar.
     * 
     * @exception Exception
     */
    public static void parse(Enumeration expression) throws Exception {
        // Cached results belong to the previous tree, so they are dropped before parsing a new
        // one. The stack is cleared so that an earlier failed parse leaves nothing behind.
        clearCache();
        tokenStream = expression;
        nodeStack.removeAllElements();
        // Loads the first token so every parse method can start by inspecting currentCode.
        advance();
        parseAddSub();
        // After parseAddSub returns, the stack holds only this root. Tokens left after the
        // top-level sum, such as a stray ')', are refused rather than dropped.
        if (currentCode != NONE) {
            throw new Exception("Se esperaba el final");
        }
        currentNode = (ExpressionNode) nodeStack.pop();
    }

    /**
     * Reconoce sumas y restas.
     */
    private static void parseAddSub() throws Exception {
        // Sum level: one product, followed by any chain of + and -.
        parseMulDiv();
        parseAddSubTail();
    }

    private static void parseAddSubTail() throws Exception {
        switch (currentCode) {

            // Plus recurses into the whole remaining sum, grouping to the right: 1+2+3 becomes
            // 1+(2+3).
            case PLUS:
                advance();
                parseAddSub();
                ExpressionNode right = (ExpressionNode) nodeStack.pop();
                ExpressionNode left = (ExpressionNode) nodeStack.pop();
                nodeStack.push(new ExpressionNode(PLUS, left, right));
                return;


            // Minus takes only the next product and then loops through parseAddSubTail, grouping
            // to the left: 8-3-2 is (8-3)-2 = 3, not 8-(3-2) = 7. A following + wraps the
            // difference, so 8-3+2 is (8-3)+2.
            case MINUS:
                advance();
                parseMulDiv();
                right = (ExpressionNode) nodeStack.pop();
                left = (ExpressionNode) nodeStack.pop();
                nodeStack.push(new ExpressionNode(MINUS, left, right));
                parseAddSubTail();
        }
    }

    /**
     * Reconoce productos y cocientes
     */
    private static void parseMulDiv() throws Exception {
        parsePower();
        parseMulDivTail();
    }

    private static void parseMulDivTail() throws Exception {
        ExpressionNode right;
        ExpressionNode left;

        switch (currentCode) {

            // Times recurses like plus, so 2*3*4 becomes 2*(3*4).
            case TIMES:
                advance();
                parseMulDiv();
                right = (ExpressionNode) nodeStack.pop();
                left = (ExpressionNode) nodeStack.pop();
                nodeStack.push(new ExpressionNode(TIMES, left, right));
                return;

            // Division takes only the next power and loops, keeping it left-grouped: 8/4/2 is
            // (8/4)/2 = 1.
            case DIV:
                advance();
                parsePower();
                right = (ExpressionNode) nodeStack.pop();
                left = (ExpressionNode) nodeStack.pop();
                nodeStack.push(new ExpressionNode(DIV, left, right));
                parseMulDivTail();
                return;

            // Multiplicación implícita: un operando seguido de otro sin signo.
            case ZERO:
            case ONE:
            case TWO:
            case THREE:
            case FOUR:
            case FIVE:
            case SIX:
            case SEVEN:
            case EIGHT:
            case NINE:
            case L_BRACKET:
            case PI:
            case E:
            case RND:
            case LN2:
            case LN10:
            case LOG2E:
            case LOG10E:
            case SQRT2:
            case rnd:
            case x:
            case y:
            case ANS:
            case SQRT:
            case CBRT:
            case ROOT:
            case LOG10:
            case LOG2:
            case LN:
            case LOG:
            case EXP:
            case SIN:
            case COS:
            case TAN:
            case ASIN:
            case ACOS:
            case ATAN:
            case SINH:
            case COSH:
            case TANH:
            case ASINH:
            case ACOSH:
            case ATANH:
            case FAC:
            case P:
            case C:
            case ABS:
            case SGN:
            case ROUND:
            case FLOOR:
            case CEIL:
                // No token is consumed here; the operand that starts at currentCode is parsed as
                // the right factor. So "2x" becomes 2*x and "3(1+1)" becomes 3*(1+1). Minus is not
                // in this list, so "2-1" stays a subtraction.
                parseMulDiv();
                right = (ExpressionNode) nodeStack.pop();
                left = (ExpressionNode) nodeStack.pop();
                nodeStack.push(new ExpressionNode(TIMES, left, right));
        }
    }

    /**
     * Reconoce una potencia.
     */
    private static void parsePower() throws Exception {
        // Unary signs are parsed before the power, so they bind tighter: -2^2 is (-2)^2 = 4, and
        // 2^-1 reads as 2^(-1).
        parseUnary();
        parsePowerTail();
    }

    private static void parsePowerTail() throws Exception {
        ExpressionNode right;
        ExpressionNode left;

        switch (currentCode) {

            // Recursing into parsePower groups powers to the right: 2^3^2 is 2^(3^2) = 512.
            case POW:
                advance();
                parsePower();
                right = (ExpressionNode) nodeStack.pop();
                left = (ExpressionNode) nodeStack.pop();
                nodeStack.push(new ExpressionNode(POW, left, right));
        }
    }

    /**
     * Reconoce negativos y positivos con más de un signo.
     */
    private static void parseUnary() throws Exception {
        switch (currentCode) {

            // A leading plus is dropped, and any run of signs is accepted: --3 builds two nested
            // negations.
            case PLUS:
                advance();
                parseUnary();
                return;

            case MINUS:
                advance();
                parseUnary();
                ExpressionNode operand = (ExpressionNode) nodeStack.pop();
                // Negation is a one-child node with the MINUS code; subtraction uses the same code
                // with two children.
                nodeStack.push(new ExpressionNode(MINUS, operand));
                return;
                
            default:
                parsePrimary();
        }
    }
    
    /**
     * Reconoce expresiones primarias independientes.
     */
    private static void parsePrimary() throws Exception {
        switch (currentCode) {

            // The closing bracket is optional. If it is missing, the group ends where the inner
            // sum stopped, so "(1+2" parses like "(1+2)".
            case L_BRACKET:
                advance();
                parseAddSub();

                if (currentCode == R_BRACKET) {
                    advance();
                }
                return;

            case PI:
                advance();
                nodeStack.push(piNode);
                return;

            case E:
                advance();
                nodeStack.push(eNode);
                return;

            case RND:
                advance();
                // RND draws its random value once, at parse time, so every evaluation of this tree
                // sees the same number. The rnd token instead pushes the shared node built from
                // its code.
                CalcNumber rndnum = new CalcNumber();
                rndnum.random();
                nodeStack.push(new ExpressionNode(rndnum));
                return;

            case LN2:
                advance();
                nodeStack.push(ln2Node);
                return;

            case LN10:
                advance();
                nodeStack.push(ln10Node);
                return;

            case LOG2E:
                advance();
                nodeStack.push(log2eNode);
                return;

            case LOG10E:
                advance();
                nodeStack.push(log10eNode);
                return;

            case SQRT2:
                advance();
                nodeStack.push(sqrt2Node);
                return;

            case rnd:
                advance();
                nodeStack.push(rndNode);
                return;

            case y:
                advance();
                nodeStack.push(yNode);
                return;

            case x:
                advance();
                nodeStack.push(xNode);
                return;

            case ANS:
                advance();
                nodeStack.push(ansNode);
                return;

            case SQRT:
            case CBRT:
            case LOG10:
            case LOG2:
            case LN:
            case EXP:
            case SIN:
            case COS:
            case TAN:
            case ASIN:
            case ACOS:
            case ATAN:
            case SINH:
            case COSH:
            case TANH:
            case ASINH:
            case ACOSH:
            case ATANH:
            case FAC:
            case ABS:
            case SGN:
            case ROUND:
            case FLOOR:
            case CEIL:
            // Function tokens already contain their opening bracket, so the argument follows
            // directly; the closing bracket is again optional.
            int function = currentCode;
                advance();
                parseAddSub();

                if (currentCode == R_BRACKET) {
                    advance();
                }
                ExpressionNode operand = (ExpressionNode) nodeStack.pop();
                nodeStack.push(new ExpressionNode(function, operand));
                return;

            // Two-argument functions read two sums. The ';' separator is skipped only if present;
            // without it, the second argument starts at whatever token stopped the first.
            case ROOT:
            case P:
            case C:
            case LOG:
                function = currentCode;
                advance();
                parseAddSub();

                if (currentCode == SEPAR) {
                    advance();
                }
                parseAddSub();

                if (currentCode == R_BRACKET) {
                    advance();
                }
                // The second argument is on top of the stack, so it is popped first as right.
                ExpressionNode right = (ExpressionNode) nodeStack.pop();
                ExpressionNode left = (ExpressionNode) nodeStack.pop();
                nodeStack.push(new ExpressionNode(function, left, right));
                return;
        }
        // Every other code, including R_BRACKET and NONE, falls through to number parsing.
        parseNumber();
    }
    
    /**
     * Reconoce un número independiente.
     */
    private static void parseNumber() throws Exception {
        // Records whether at least one digit was read, before or after the point.
        boolean digit = false;
        StringBuffer number = new StringBuffer();

        if (currentCode < DOT) {
            digit = true;
        }
        // Each digit token is one character and is appended in order: tokens 1, 2, . and 5 give
        // "12.5".
        while (currentCode < DOT) {
            number.append(currentToken);
            advance();
        }

        // At most one decimal point is taken. ".5" is accepted because a digit after the point
        // also sets digit.
        if (currentCode == DOT) {
            number.append(currentToken);
            advance();

            if (!digit && currentCode < DOT) {
                digit = true;
            }
            while (currentCode < DOT) {
                number.append(currentToken);
                advance();
            }
        }
        // A lone point, or a token that cannot start an operand such as ')' or the end of input,
        // arrives here with no digit and fails.
        if (!digit) {
            throw new Exception("Se esperaba un número");
        }
        nodeStack.push(new ExpressionNode(new CalcNumber(number.toString())));
    }   
}
