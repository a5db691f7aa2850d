/*
 * Shows the three ways to build a Singleton: a value given directly, a supplier run at creation,
 * and a supplier held back until the first get.
 */
import so.dang.cool.singleton.Singleton;

public class Example {
    public static void main(String[] args) {
        Singleton<String> given = Singleton.eager("given");
        Singleton<String> eager = Singleton.eager(() -> made("eager"));
        Singleton<String> lazy = Singleton.lazy(() -> made("lazy"));
        System.out.println("all three created");
        // The lazy supplier's message appears only after "all three created", and the second
        // lazy.get() reuses the first result.
        System.out.println(given.get() + ", " + eager.get() + ", " + lazy.get() + ", " + lazy.get());
    }

    static String made(String by) {
        System.out.println(by + " supplier runs");
        return "made by " + by;
    }
}
