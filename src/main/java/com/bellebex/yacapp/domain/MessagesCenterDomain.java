/*
 * Wraps a list of PushDomain messages; the public field and the getter and setter reach the same
 * list.
 */
package com.bellebex.yacapp.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 推送消息实体类
 */
public class MessagesCenterDomain implements Serializable {

    public List<PushDomain> pushDomains;

    public List<PushDomain> getPushDomains() {
        return pushDomains;
    }

    public void setPushDomains(List<PushDomain> pushDomains) {
        this.pushDomains = pushDomains;
    }
}
