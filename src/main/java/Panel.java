/**
 * One script variable, made by the script command '?': its name and its int value.
 */
public class Panel {
    public String name;
    public int value;
}
