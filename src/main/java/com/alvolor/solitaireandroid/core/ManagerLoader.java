/*
 * Holds data for dependency-ordered manager loading. Tag names each manager, and ManagerPack pairs
 * a ManagerBase with an eager flag and the tags it depends on. The two public collections hold a
 * resolved tag order and the pack for each tag; no loading logic is defined here.
 */
package com.alvolor.solitaireandroid.core;

import java.util.HashMap;
import java.util.Vector;

public class ManagerLoader
{
    public enum Tag
    {
        None,
        PluginManager,
        ConfigManager,
        GameManager,
        GamePlayManager,
        TimeManager
    }

    public static class ManagerPack
    {
        ManagerBase manager;
        boolean eager;
        public Tag[] dependencies = null;
        public ManagerPack(ManagerBase manager, boolean eager, Tag[] dependencies)
        {
            this.manager = manager;
            this.eager = eager;
            this.dependencies = dependencies;
        }
    }

    public Vector<Tag> resolvedOrder = new Vector<>();
    public HashMap<Tag, ManagerPack> managerMap = new HashMap<>();
}
