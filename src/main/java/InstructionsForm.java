/*
 * Lists the game's key controls as form text and returns to the main menu when its command fires.
 * The constructor appends every line and registers the form as its own command listener, so it is
 * ready as soon as it is built.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class InstructionsForm extends Form implements CommandListener {

    private final N40_EN_HalloweenShooterMIDlet midlet;
    private final Command backCommand;

    InstructionsForm(N40_EN_HalloweenShooterMIDlet midlet) {
        super("Instructions");

        this.midlet = midlet;
        // Each append adds one short line ending in a newline; leading spaces continue the
        // numbered item above.
        this.append("1. Press <2>, <8>,\n");
        this.append("   <4>, <6> or arrow\n");
        this.append("   keys to move the\n");
        this.append("   pointer up, down,\n");
        this.append("   left and right\n");
        this.append("   respectively\n");
        this.append("2. Sight your\n");
        this.append("   target by using\n");
        this.append("   pointer\n");
        this.append("3. Press <7> or <9>\n");
        this.append("   to move your\n");
        this.append("   hand left or right\n");
        this.append("4. Escape from\n");
        this.append("   attack by moving\n");
        this.append("   your hand\n");
        this.append("5. Hold <5> to\n");
        this.append("   power up your\n");
        this.append("   slingshot\n");
        this.append("6. Release <5> to\n");
        this.append("   shoot\n");
        backCommand = new Command("Back", Command.BACK, 1);
        addCommand(backCommand);
        setCommandListener(this);
    }

    /**
     * The command is not checked, so any command added to this form also leads back to the main
     * menu.
     */
    public void commandAction(Command c, Displayable d) {
        midlet.showMainMenu();
    }
}
