// Stands in for the 5+ runtime's logger; there is no runtime log to open here.
package io.dcloud.common.adapter.util;

public class Logger {
    public static void setOpen(boolean open) {
    }
}
