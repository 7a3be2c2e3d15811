/*
 * Data holder for notification settings: a global switch, per-account switches keyed by account
 * id, a do-not-disturb window and sound, vibration and LED alert flags.
 */
package nl.branorio.checkforhotmail.data;

import java.util.List;

public class ConfigNotification {
    public boolean hasNotify;
    public List<AccountNotify> accountNotify;
    public Disturb disturb;
    public AlertNotify alertNotify;

    /**
     * The nested classes are not static, so creating one needs an existing ConfigNotification
     * instance.
     */
    public class AccountNotify {
        public String accountId;
        public boolean isNotify;
    }

    public class Disturb {
        public boolean isOn;
        public int timeFrom;
        public int timeTo;
    }

    public class AlertNotify {
        public boolean isSound;
        public boolean isVibration;
        public boolean isLed;
    }
}
