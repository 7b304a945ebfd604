/*
 * Turns a sequence of token strings into an Expression tree by recursive descent and evaluates
 * that tree on demand. parse pulls tokens through advance, and each parse method, from sums down
 * to numbers, leaves exactly one new Expression on operandStack. Operators pop one or two of these
 * entries and push a UnaryOp or BinaryOp in their place. The finished tree is kept in result, and
 * the evaluate methods reuse it. Because x and y in the tree are the shared Constant objects,
 * evaluateXY and evaluateX set those objects and re-run the same tree for each point. All state is
 * static, so only one parse runs at a time.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Stack;

import ixretor.IxreTor;

public final
class Parser
{
    /**
     * A token's code is its index in this array. The parse methods and UnaryOp switch on these
     * numbers, so reordering or inserting entries changes the meaning of every code after it.
     */
    public static final String[] TOKENS = {
        // 0-10 digits and decimal point
        "0","1","2","3","4","5","6","7","8","9",".",
        // 11-14 binary ops
        "+","-","*","/",
        // 15-17
        "%","^","(",
        // 18-29
        ")","PI","e","x","y","ANS","sqrt(","log10(","log2(","ln(","sin(","cos(",
        // 30-40
        "tan(","asin(","acos(","atan(","sinh(","cosh(","tanh(","asinh","acosh(","atanh(","fac(",
        // 41
        ";",
        // 42-44
        "P(","C(","abs("
    };

    private static Enumeration tokenSource;

    private static String current_token;
    /**
     * Code 100 marks the end of input. It matches no case and is not below 10, so an operand
     * position rejects it in parseNumber.
     */
    private static int current_token_code;

    private static Expression result;
    private static Stack operandStack=new Stack();

    // Read the next token and locate its code in 'TOKENS'.
    private static void advance() throws Exception {
        // Past the last token, the empty string and code 100 are set instead of failing, so
        // callers can keep checking current_token_code.
        if(!tokenSource.hasMoreElements()){
            current_token="";
            current_token_code=100;
            return;
        }
        current_token=(String)tokenSource.nextElement();
        current_token_code=tokenCode(current_token);
    }
    public static int tokenCode(String token) throws Exception {
        for(int i=0;i<TOKENS.length;i++) {
            // Compares references, not contents. A token must be the very String from TOKENS, or a
            // literal equal to it, since literals are interned; an equal String built at run time
            // throws Unknown command.
            if(token==TOKENS[i]) {
                return i;
            }
        }
        throw new Exception("Unknown command");
    }

    /**
     * Sets the shared x and y Constants that the last parsed tree refers to, then evaluates the
     * tree. A null argument leaves that variable as it was. parse must have succeeded first.
     */
    public static Number evaluateXY(Number x,Number y){
        Constant.setX(x);
        Constant.setY(y);
        return evaluate();
    }
    /**
     * Only x changes; y keeps whatever value was last set.
     */
    public static Number evaluateX(Number x){
        Constant.setX(x);
        return evaluate();
    }
    public static Number evaluate(){
        return result.evaluate();
    }

    /*
     * Build an expression tree by recursive descent.
     * The tokens are provided through an Enumeration.
     */
    public static void parse(Enumeration tokens) throws Exception {
        tokenSource=tokens;
        // Clears anything left over from a parse that threw partway. result keeps the previous
        // tree until this parse finishes.
        operandStack.removeAllElements();

        advance();
        parseSum();
        // A stray ')' or ';' would end the sum early and leave the rest unread.
        if(current_token_code!=100){
            throw new Exception("Expect end of input");
        }
        result=(Expression)operandStack.pop();
    }

    private static void parseSum() throws Exception {
        parseProduct();
        parseSumTail();
    }
    /**
     * A + recurses into a whole sum, so a+b-c builds a+(b-c). A - takes a single product and
     * loops, so a-b-c builds (a-b)-c and a-b+c builds (a-b)+c.
     */
    private static void parseSumTail() throws Exception {
        switch(current_token_code){
            case 11: // + addition
                advance();
                parseSum();
                {
                    Expression e2=(Expression)operandStack.pop();
                    Expression e1=(Expression)operandStack.pop();
                    operandStack.push(new BinaryOp(11,e1,e2));
                }
                return;
            case 12: // -
                advance();
                parseProduct();
                {
                    Expression e2=(Expression)operandStack.pop();
                    Expression e1=(Expression)operandStack.pop();
                    operandStack.push(new BinaryOp(12,e1,e2));
                }
                parseSumTail();
                return;
        }
    }
    private static void parseProduct() throws Exception {
        parsePower();
        parseProductTail();
    }
    /**
     * * and / mirror + and -: a/b/c builds (a/b)/c, while a*b/c builds a*(b/c).
     */
    private static void parseProductTail() throws Exception {
        switch(current_token_code){
            case 13: // *
                advance();
                parseProduct();
                {
                    Expression e2=(Expression)operandStack.pop();
                    Expression e1=(Expression)operandStack.pop();
                    operandStack.push(new BinaryOp(13,e1,e2));
                }
                return;
            case 14: // /
                advance();
                parsePower();
                {
                    Expression e2=(Expression)operandStack.pop();
                    Expression e1=(Expression)operandStack.pop();
                    operandStack.push(new BinaryOp(14,e1,e2));
                }
                parseProductTail();
                return;
            // Any token that can start an operand right after a product multiplies it, so 2x and
            // 3(x+1) parse as 2*x and 3*(x+1). + and - are absent from this list, so 2-3 stays a
            // subtraction.
            case 21: // X
            case 22: // Y
            case 19: // PI
            case 23: // ANS
            case 0:case 1:case 2:case 3:case 4:
            case 5:case 6:case 7:case 8:case 9: // 0->9
            case 24: // sqrt
            case 25: // log10
            case 26: // log2
            case 27: // ln
            case 28: // sin
            case 29: // cos
            case 30: // tan
            case 31: // asin
            case 32: // acos
            case 33: // atan
            case 34: // sinh
            case 35: // cosh
            case 36: // tanh
            case 37: // asinh
            case 38: // acosh
            case 39: // atanh
            case 40: // fac
            case 42: // P
            case 43: // C
            case 44: // abs
            case 17: // (
            case 20: // e
                // implicit multiplication
                parseProduct();
                {
                    Expression e2=(Expression)operandStack.pop();
                    Expression e1=(Expression)operandStack.pop();
                    operandStack.push(new BinaryOp(13,e1,e2));
                }
                return;
        }
    }

    private static void parsePowerTail() throws Exception {
        switch(current_token_code){
            // ^ recurses into parsePower, so 2^3^2 is 2^(3^2) = 512.
            case 16: // ^
                advance();
                parsePower();
                {
                    Expression e2=(Expression)operandStack.pop();
                    Expression e1=(Expression)operandStack.pop();
                    operandStack.push(new BinaryOp(16,e1,e2));
                }
                return;
        }
    }

    // We want to be able to handle negative powers, and start with a - sign.
    // So, parseUnary() is put to use.
    private static void parsePower() throws Exception {
        // The sign is taken before the power, so -2^2 builds (-2)^2 = 4. 2^-1 works because the
        // exponent also starts at parseUnary.
        parseUnary();
        parsePowerTail();
    }

    private static void parseUnary() throws Exception {
        switch(current_token_code){
            // A leading + adds no node.
            case 11: // + positive sign
                advance();
                parseUnary();
                return;

            case 12: // - negative sign
                advance();
                parseUnary();
                {
                    UnaryOp u=new UnaryOp(12,(Expression)operandStack.pop());
                    operandStack.push(u);
                }
                return;

            default:
                parsePrimary();
        }
    }
    private static void parsePrimary() throws Exception {
        UnaryOp u;
        BinaryOp b;
        Expression e1,e2;
        int code;
        switch(current_token_code){
            case 17: // ( opens sub-expression
                advance();
                parseSum();
                // A missing closing ) is tolerated here and after function arguments, so sin(x at
                // the end of input parses. A surplus ) ends the enclosing sum, and parse then
                // rejects it.
                if(current_token_code==18){
                    advance();
                }
                break;
            case 19: // PI
                advance();
                operandStack.push(new Constant(Number.PI));
                break;
            case 20: // e
                advance();
                operandStack.push(new Constant(Number.E));
                break;
            case 21: // X
                advance();
                operandStack.push(Constant.getX());
                break;
            case 22: // Y
                advance();
                operandStack.push(Constant.getY());
                break;
            case 23: // ANS
                advance();
                // ANS is read once, during parsing, so later history entries do not change this
                // tree.
                operandStack.push(new Constant(IxreTor.history.latestResult()));
                break;
            case 24: // sqrt
            case 25: // log10
            case 26: // log2
            case 27: // ln
            case 28: // sin
            case 29: // cos
            case 30: // tan
            case 31: // asin
            case 32: // acos
            case 33: // atan
            case 34: // sinh
            case 35: // cosh
            case 36: // tanh
            case 37: // asinh
            case 38: // acosh
            case 39: // atanh
            case 40: // fac
            case 44: // abs
                // The function token already includes its (, so its argument is a full sum up to
                // the optional ).
                code=current_token_code;
                advance();
                parseSum();
                if(current_token_code==18){
                    advance();
                }
                u=new UnaryOp(code,(Expression)operandStack.pop());
                operandStack.push(u);
                break;
            case 42: // P
            case 43: // C
                // P and C take two sums separated by an optional ;. For example, the tokens P(, 5,
                // ;, 2, ) build BinaryOp(42, 5, 2).
                code=current_token_code;
                advance();
                parseSum();
                if(current_token_code==41){
                    advance();
                }
                parseSum();
                if(current_token_code==18){
                    advance();
                }
                e2=(Expression)operandStack.pop();
                e1=(Expression)operandStack.pop();
                b=new BinaryOp(code,e1,e2);
                operandStack.push(b);
                break;
            default:
                parseNumber();
        }
    }

    private static void parseNumber() throws Exception {
        StringBuffer buffer=new StringBuffer();
        // At least one digit is required on one side of the point: 5., .5 and 5.5 pass, and a lone
        // . throws. Tokens that start no operand, such as ), ; or the end of input, also arrive
        // here and throw Expect a number.
        boolean correct=current_token_code<10;
        while(current_token_code<10){
            buffer.append(current_token);
            advance();
        }
        if(current_token_code==10){
            buffer.append(current_token);
            advance();
            correct=correct || current_token_code<10;
            while(current_token_code<10){
                buffer.append(current_token);
                advance();
            }
        }
        if(!correct){
            throw new Exception("Expect a number");
        }
        operandStack.push(new Constant(new Number(buffer.toString())));
    }
}
