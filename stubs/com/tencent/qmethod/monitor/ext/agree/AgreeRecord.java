// Stand-in for the privacy monitor (com.tencent.qmethod monitor, no registry serves it): one user-agreement record that the
// monitor reports to the regulator's platform: who agreed (user id, 1 for an account and 2 for a guest) under which
// organisation. Records are equal when all their fields are, so a set of them holds each record once; the fields are
// plain, so Gson stores and reads them.
package com.tencent.qmethod.monitor.ext.agree;

import java.util.Objects;

public class AgreeRecord {
    private String userId = "";
    private int userType;
    private String organizationId = "";

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AgreeRecord)) {
            return false;
        }
        AgreeRecord other = (AgreeRecord) o;
        return userType == other.userType
                && Objects.equals(userId, other.userId)
                && Objects.equals(organizationId, other.organizationId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(userId, userType, organizationId);
    }

    @Override
    public String toString() {
        return "AgreeRecord{userId=" + userId + ", userType=" + userType + ", organizationId=" + organizationId + "}";
    }
}
