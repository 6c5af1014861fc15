/*
 * Mutable data holder for a rule's order, expression, reason and status, which toString renders as
 * text.
 */
package com.melvatia.sdk;

public final class Rule {


public int order;
public String expression;
public String reason;
public int status;
public Rule(){

}

@Override
public String toString() {
    return "KartinRule{" +
            "order=" + order +
            ", expression='" + expression + '\'' +
            ", reason='" + reason + '\'' +
            ", status=" + status +
            '}';
}
}
