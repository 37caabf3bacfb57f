// Stand-in for Minecraft's Screen (class_437): the stand-in client prints what a screen shows.
package net.minecraft;

public class class_437 {
    protected final class_2561 field_22785;

    public class_437(class_2561 title) {
        this.field_22785 = title;
    }

    // Screen.init, when the screen opens.
    protected void method_25426() {
        System.out.println("screen " + field_22785.getString());
    }

    // The user changes one option of the screen and saves; a screen without options has nothing to change.
    public void set(String option, String value) throws Exception {
        throw new IllegalStateException("This screen has no option " + option);
    }
}
