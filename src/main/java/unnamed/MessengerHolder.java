/*
 * One Messenger kept in a static field that any code can read.
 */
package unnamed;

import android.os.Messenger;

/**
 * Messenger
 */
public class MessengerHolder {
    public static Messenger messenger;
}
