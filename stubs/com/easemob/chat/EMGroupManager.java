/* Stand-in for the Easemob IM SDK's EMGroupManager. No chat server is reached: the groups it
   returns are those a run has added with addGroup. */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

public class EMGroupManager {

    private static final EMGroupManager instance = new EMGroupManager();

    private final List<EMGroup> groups = new ArrayList<EMGroup>();

    private EMGroupManager() {
    }

    public static EMGroupManager getInstance() {
        return instance;
    }

    /** For tests and runs: a group the signed-in user belongs to. */
    public synchronized void addGroup(EMGroup group) {
        groups.add(group);
    }

    /**
     * Never throws here; the SDK throws EaseMobException when the server request fails.
     */
    public synchronized List<EMGroup> getGroupsFromServer() throws EaseMobException {
        return new ArrayList<EMGroup>(groups);
    }
}
