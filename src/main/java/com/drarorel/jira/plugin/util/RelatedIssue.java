/*
 * Pairs an issue with a float relevance score that callers can build up through addScore. Ordering
 * is by score, while equality and hashing depend only on the wrapped issue.
 */
package com.drarorel.jira.plugin.util;

import com.atlassian.jira.issue.Issue;

public class RelatedIssue implements Comparable {

    private Issue issue;
    private float score;

    public RelatedIssue(Issue issue, int score) {
        this.issue = issue;
        this.score = score;
    }

    public float getScore() {
        return score;
    }

    public Issue getIssue() {
        return issue;
    }

    public void setIssue(Issue issue) {
        this.issue = issue;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public float addScore(float score) {
        this.score += score;
        return this.score;
    }

    /**
     * Sorts in descending score order: with this at 5 and the other at 3, the other's score is
     * lower, so -1 places this first.
     */
    public int compareTo(Object o) {
        // A non-RelatedIssue argument makes the cast fail, and that failure is rethrown as
        // ClassCastException.
        try {
            RelatedIssue ri = (RelatedIssue) o;
            if (ri.getScore() > score) {
                return 1;
            } else if (ri.getScore() < score) {
                return -1;
            } else {
                return 0;
            }
        } catch (Exception e) {
            throw new ClassCastException("Could not compare Object " + o.toString());
        }
    }

    @Override
    public boolean equals(Object o) {
        // A wrong type, a null argument or a null issue all end up thrown as ClassCastException.
        try {
            return ((RelatedIssue) o).getIssue().equals(issue);
        } catch (Exception e) {
            throw new ClassCastException();
        }
    }

    @Override
    public int hashCode() {
        // The hash is built from the issue alone, matching equals.
        int hash = 7;
        hash = 97 * hash + (this.issue != null ? this.issue.hashCode() : 0);
        return hash;
    }
}
