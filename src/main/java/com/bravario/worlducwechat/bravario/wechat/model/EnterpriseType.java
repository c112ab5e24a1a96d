/*
 * Pairs one institution type with its institutions. The list starts null under the three-argument
 * constructor and is filled later through setEtInfoList, so null (not fetched yet) and empty (no
 * institutions) mean different things.
 */
package com.bravario.worlducwechat.bravario.wechat.model;

import java.util.List;

/**
 * 机构类型（高等、高职……），含该类型下的机构列表。
 * 服务器返回的JSON键：id, name, type；etInfoList由本地按类型另行获取
 */
public class EnterpriseType {
    private int id;
    private String name;
    /**
     * 类型值，按此值获取机构列表
     */
    private int type;
    /**
     * 该类型下的机构，null表示尚未获取
     */
    private List<EnterpriseInfo> etInfoList;

    public EnterpriseType(int id, String name, int type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    /**
     * Chains to the three-argument constructor, then stores the given list reference as is, which
     * may be null.
     */
    public EnterpriseType(int id, String name, int type, List<EnterpriseInfo> etInfoList) {
        this(id, name, type);
        this.etInfoList = etInfoList;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public List<EnterpriseInfo> getEtInfoList() {
        return etInfoList;
    }

    public void setEtInfoList(List<EnterpriseInfo> etInfoList) {
        this.etInfoList = etInfoList;
    }
}
