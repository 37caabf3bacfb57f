// Stand-in for Minecraft's ItemStack (class_1799): an item known by its name; equality is identity.
package net.minecraft;

public class class_1799 {
    private final class_2561 name;

    public class_1799(String name) {
        this.name = class_2561.method_43470(name);
    }

    public boolean method_7960() {
        return name.getString().isEmpty();
    }

    public class_2561 method_7964() {
        return name;
    }

    @Override
    public String toString() {
        return name.getString();
    }
}
