/*
 * Fixed help form: static label and text pairs describe operators, functions and sample
 * expressions, with empty items as spacers. Its only command returns to IxreTor.menu.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class HelpScreen extends Form implements CommandListener {
	private static final Command acceptCommand = new Command("ACEPTAR",
			Command.OK, 1);
	private static final StringItem helpItems[] = {
			new StringItem("+ - * / ^ ( )",
					"M\u00e1s, menos, multiplicar, dividir, exponente, agrupar s\u00edmbolos."),
			new StringItem("", ""),
			new StringItem("sqrt(arg) cbrt(arg)",
					"Ra\u00edz cuadrada y c\u00fabica del argumento."),
			new StringItem("", ""),
			new StringItem(
					"root(arg;index)",
					"Ra\u00edz \"index\" del argumento.\nEjemplo: root(fac(5);6) ra\u00edz sexta del factorial de 5."),
			new StringItem("", ""),
			new StringItem("log(arg;base)",
					"Logaritmo base de un argumento."),
			new StringItem("", ""),
			new StringItem("abs(arg)", "Valor absoluto del argumento."),
			new StringItem("", ""),
			new StringItem("sgn(x)",
					"1 para x > 0\n0 para x = 0\n-1 para x < 0"),
			new StringItem("", ""),
			new StringItem("P(n;r)", "Permutaciones.\n fact(n)/fact(n-r)"),
			new StringItem("", ""),
			new StringItem("C(n;k)",
					"Combinaciones.\n fact(n)/(fact(k)*fact(n-k))"),
			new StringItem("", ""),
			new StringItem("Funciones de ejemplo:", "cos(PIx)/(-ln(2)x)\n" +
					"sqrt(9-x^2)\n" +
					"-sqrt(9-x^2)\n" +
					"2^sin(x)+x\n" +
					"sin(x)/x\n" +
					"sin(x)*cos(y)\n" +
					"sin(x^2)\n" +
					"x^2+y^2"),
			new StringItem("", ""),
			new StringItem("Autor:", "Juan Ejemplo\n (autor@correo.example)\n Traducido por ABC")
	};

	/**
	 * Hands the static items to the Form constructor and listens to its own accept command.
	 */
	public HelpScreen() {
		super("Ayuda", helpItems);
		addCommand(acceptCommand);
		setCommandListener(this);
	}

	/**
	 * Makes this form current; its items are built once and not refreshed.
	 */
	public final void show() {
		IxreTor.display.setCurrent(this);
	}

	/**
	 * Ignores which command arrived; the only one added is accept, and both arguments go unused.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		IxreTor.menu.show();
	}

}
