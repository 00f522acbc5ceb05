/*
 * Shows a fixed About text screen; its only command, Back, returns to the main menu through the
 * MIDlet passed to the constructor.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class AboutForm extends Form implements CommandListener {

    private final N40_EN_HalloweenShooterMIDlet midlet;
    private final Command backCommand;

    AboutForm(N40_EN_HalloweenShooterMIDlet midlet) {
        super("About");

        this.midlet = midlet;

        this.append("Example Studio\n");
        this.append("Halloween Shooter\n");
        this.append("V. 1.00\n");
        this.append("Program by Example Studio\n");
        this.append("(c) Example Studio 2003.\n");
        this.append("All rights reserved.");
        backCommand = new Command("Back", Command.BACK, 1);
        addCommand(backCommand);
        setCommandListener(this);
    }

    /**
     * The command is not checked, so any command on this form calls showMainMenu.
     */
    public void commandAction(Command c, Displayable d) {
        midlet.showMainMenu();
    }
}
