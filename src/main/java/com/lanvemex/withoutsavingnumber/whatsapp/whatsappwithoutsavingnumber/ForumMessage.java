/*
 * Holds one forum post, its message text, author username, caller name and time, set through the
 * constructor and read through getters by ForumAdapter.
 */
package com.lanvemex.withoutsavingnumber.whatsapp.whatsappwithoutsavingnumber;

import java.util.Date;

public class ForumMessage {

    String message;
    String callerName;
    String username;
    Date time;


    /**
     * Arguments come as message, username, time, callerName, which differs from the field order.
     */
    public ForumMessage( String message, String username, Date time,String callerName) {

        this.message = message;
        this.callerName=callerName;
        this.username = username;
        this.time = time;

    }

    public String getCallerName(){return callerName;}
    public String getUsername() {
        return username;
    }
    public String getMessage() {
        return message;
    }

    public Date getTime() {
        return time;
    }

}
