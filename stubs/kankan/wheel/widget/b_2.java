/* Stand-in for android-wheel's OnWheelChangedListener under the obfuscated name the app uses (b_2, method a). */
package kankan.wheel.widget;

public interface b_2 {
    void a(WheelView wheel, int oldValue, int newValue);
}
