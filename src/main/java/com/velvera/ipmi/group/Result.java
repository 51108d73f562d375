/*
 * Records the outcome of one Command on one Host: a flag, a text description, the time and a
 * key-value table for extra data. Commands fill it in, and HostManager hands it to observers.
 * toString formats it as a report block.
 */
package com.velvera.ipmi.group;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

public class Result {
    public Host host;
    public Command command;
    public Date executeTime;
    public String description = "";
    public boolean booleanResult;
    public Hashtable singleData = new Hashtable();

    public Result(Command command, Host host) {
        this.command = command;
        this.host = host;
        // Taken when the Result is built, which in the commands happens at the start of execute.
        this.executeTime = Calendar.getInstance().getTime();
    }

    /**
     * Leaves host, command and executeTime null, and toString dereferences all three, so they must
     * be set before printing.
     */
    public Result() {}

    public String toString() {
        StringBuffer sb = new StringBuffer();
        // A new formatter on each call means no formatter state is shared between calls.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        sb.append("--------------------------------------------------------------------\n");
        sb.append("IP: " + host.getIp() + "\n");
        sb.append("Time: " + sdf.format(executeTime) + "\n");
        sb.append("Command: " + command.toString() + "\n");
        sb.append("Boolean Result: " + booleanResult + "\n");
        sb.append("Result: " + description + "\n");

        return sb.toString();
    }

    /**
     * Hashtable rejects null keys and values with NullPointerException.
     */
    public void setSingleData(Object key, Object value) {
        this.singleData.put(key, value);
    }

    public Object getSingleData(Object key) {
        return this.singleData.get(key);
    }
}
