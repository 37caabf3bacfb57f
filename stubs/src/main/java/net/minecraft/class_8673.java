// Stand-in for Minecraft's ClientCommonNetworkHandler (class_8673): prints each packet that would go to the server.
package net.minecraft;

public abstract class class_8673 {
    public void method_52787(class_2596<?> packet) {
        System.out.println("send " + packet);
    }
}
