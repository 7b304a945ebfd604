/*
 * Checks the parser's rules by feeding it token sequences, as the editors hand them over, and
 * comparing the text of each evaluated result. Each case parses first and then evaluates, so the
 * parsed expression is kept in Parser between the two calls. The MIDlet starts once for the class.
 * The angle mode is a static setting shared by all tests, so it is reset after each test.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of the English generation's parser. */
public class ParserTest {

    static void parse(String[] tokens) throws Exception {
        Parser.parse(Phone.tokens(tokens));
    }

    /**
     * Evaluates whatever the preceding parse left in Parser.
     */
    static String eval(String... tokens) throws Exception {
        parse(tokens);
        return Parser.evaluate().toString();
    }

    @BeforeClass
    public static void start() {
        Phone.start("ixretor.IxreTor");
    }

    @After
    public void radians() {
        // Without this reset, a degree or grade mode set by one test would change the trig results
        // of the tests that run after it.
        OptionsForm.trigMode = 0;
    }

    @Test
    public void numbersAndFunctions() throws Exception {
        assertEquals("3", eval("1", "+", "2"));
        assertEquals("0.3", eval("0", ".", "1", "+", ".", "2"));
        // A number may end or start with the dot, as in 5. + .5.
        assertEquals("5.5", eval("5", ".", "+", ".", "5"));
        assertEquals("3.5", eval("7", "/", "2"));
        assertEquals("4", eval("sqrt(", "1", "6", ")"));
        // A missing closing parenthesis is accepted.
        assertEquals("3", eval("log2(", "8"));
        assertEquals("3", eval("log10(", "1", "0", "0", "0"));
        assertEquals("1", eval("ln(", "e"));
        assertEquals("120", eval("fac(", "5"));
        assertEquals("2", eval("abs(", "-", "2"));
        assertEquals("1", eval("tanh(", "1", "0", "0"));
    }

    @Test
    public void permutationsAndCombinationsAlsoForNegativeN() throws Exception {
        assertEquals("20", eval("P(", "5", ";", "2", ")"));
        assertEquals("10", eval("C(", "5", ";", "2", ")"));
        // P(-2;3) = (-2)(-3)(-4) = -24, and C(-2;3) = -24/3! = -4.
        assertEquals("-24", eval("P(", "-", "2", ";", "3"));
        assertEquals("-4", eval("C(", "-", "2", ";", "3"));
        assertEquals("3", eval("C(", "-", "2", ";", "2"));
    }

    @Test
    public void precedenceAndGrouping() throws Exception {
        assertEquals("7", eval("1", "+", "2", "*", "3"));
        assertEquals("9", eval("(", "1", "+", "2", ")", "*", "3"));
        assertEquals("3", eval("8", "-", "3", "-", "2"));
        assertEquals("1", eval("8", "/", "4", "/", "2"));
        // Powers group from the right: 2^(3^2) = 2^9, not 8^2 = 64.
        assertEquals("512", eval("2", "^", "3", "^", "2"));
        // The sign binds tighter than the power: (-2)^2.
        assertEquals("4", eval("-", "2", "^", "2"));
        assertEquals("3", eval("(", "1", "+", "2"));
    }

    @Test
    public void implicitProductAndVariables() throws Exception {
        assertEquals("6", eval("3", "(", "1", "+", "1", ")"));
        assertEquals("1", eval("2", "-", "1"));
        parse(new String[] {"8", "/", "2", "x"});
        // 8/2x with x = 2 gives (8/2)*2, so the implied product groups left to right with
        // division.
        assertEquals("8", Parser.evaluateX(new Number(2)).toString());
        parse(new String[] {"x", "-", "y"});
        assertEquals("-3", Parser.evaluateXY(new Number(2), new Number(5)).toString());
        // Gives 7 - 5, so y keeps the value from the previous call.
        assertEquals("2", Parser.evaluateX(new Number(7)).toString());
    }

    @Test
    public void angleModes() throws Exception {
        OptionsForm.trigMode = 1;
        assertEquals("1", eval("sin(", "9", "0"));
        assertEquals("90", eval("asin(", "1"));
        OptionsForm.trigMode = 2;
        // Mode 2 makes 100 a right angle.
        assertEquals("1", eval("sin(", "1", "0", "0"));
        // The arctangent of a huge number only nears 100, so just its first three characters are
        // compared.
        assertEquals("100", eval("atan(", "1", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0")
                .substring(0, 3));
    }

    @Test
    public void unfinishedOrUnknownInputIsRefused() throws Exception {
        // The cases are empty input, a lone dot, a trailing operator, an unknown function and an
        // unmatched closing parenthesis.
        String[][] bad = {{}, {"."}, {"1", "+"}, {"lg("}, {"1", ")", "2"}};
        for (int i = 0; i < bad.length; i++) {
            try {
                parse(bad[i]);
                fail("parsed input " + i);
            } catch (Exception expected) {
            }
        }
    }
}
