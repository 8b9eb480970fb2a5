package com.drarorel.jira.plugin.util;

import java.util.Date;

/**
 * One outage of a Multiple Outage field: its start and, once it is over, its end.
 */
public class Outage {

    private Date start;
    private Date end;

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    /**
     * @return minutes from start to end, 0 when one of them is missing
     */
    public long getDuration() {
        if (start == null || end == null)
            return 0;
        return (end.getTime() - start.getTime()) / (60 * 1000);
    }
}
