// Stand-in for the SYNC AppLink proxy library (com.ford.syncV4, not served by any registry):
// the time a media clock starts from.
package com.ford.syncV4.proxy.rpc;

public class StartTime {
    private Integer hours;
    private Integer minutes;
    private Integer seconds;

    public Integer getHours() {
        return hours;
    }

    public void setHours(Integer hours) {
        this.hours = hours;
    }

    public Integer getMinutes() {
        return minutes;
    }

    public void setMinutes(Integer minutes) {
        this.minutes = minutes;
    }

    public Integer getSeconds() {
        return seconds;
    }

    public void setSeconds(Integer seconds) {
        this.seconds = seconds;
    }
}
