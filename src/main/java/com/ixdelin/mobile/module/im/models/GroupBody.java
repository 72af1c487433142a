/*
 * Models the body of a group creation, with the data one level down in GroupData under the field
 * group rather than on the outer object. A caller builds a GroupData, fills it and attaches it
 * with setGroup.
 */
package com.ixdelin.mobile.module.im.models;

import java.util.List;

/**
 * Body of a group creation: the group's name, owner, description and the invited member ids.
 */
public class GroupBody {
    private GroupData group;

    public GroupData getGroup() {
        return group;
    }

    public void setGroup(GroupData group) {
        this.group = group;
    }

    /**
     * Static, so it can be created on its own without an outer GroupBody instance.
     */
    public static class GroupData {
        private String name;
        private String owner;
        private String description;
        /**
         * Invited member ids; the List is kept by reference, not copied.
         */
        private List<String> members;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getOwner() {
            return owner;
        }

        public void setOwner(String owner) {
            this.owner = owner;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public List<String> getMembers() {
            return members;
        }

        public void setMembers(List<String> members) {
            this.members = members;
        }
    }
}
