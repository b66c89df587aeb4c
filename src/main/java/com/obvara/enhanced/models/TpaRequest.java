/*
 * Holds one teleport request between two players and fixes an absolute expiry time when it is
 * built; isExpired compares the current clock against that time.
 */
package com.obvara.enhanced.models;

import java.util.UUID;

public class TpaRequest {
    private final UUID requester;
    private final UUID target;
    private final Type type;
    private final long expiresAt;

    public TpaRequest(UUID requester, UUID target, Type type, long timeoutMs) {
        this.requester = requester;
        this.target = target;
        this.type = type;
        this.expiresAt = System.currentTimeMillis() + timeoutMs;
    }

    public UUID getRequester() { return requester; }
    public UUID getTarget() { return target; }
    public Type getType() { return type; }
    public boolean isExpired() { return System.currentTimeMillis() >= expiresAt; }
    /**
     * Matches the pair in either direction, so (a, b) and (b, a) both count when they are the
     * requester and the target.
     */
    public boolean involves(UUID a, UUID b) {
        return (requester.equals(a) && target.equals(b))
                || (requester.equals(b) && target.equals(a));
    }

    public enum Type { TPA, TPAHERE }
}
