package com.fenlavex.utils;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.ObjectSet;
import com.fenlavex.moy6.Game;

//Items the player owns, one "category:item" entry each, kept in the preferences under the given name
public class Storage {
    Preferences prefs;
    String name;
    ObjectSet<String> items = new ObjectSet<String>();

    public Storage(Game game, String name) {
        this.prefs = game.prefs;
        this.name = name;
        load();
    }

    void load() {
        String saved = prefs.getString(name, "");
        if (saved.isEmpty()) return;
        for (String item : saved.split(",")) {
            items.add(item);
        }
    }

    public void save() {
        StringBuilder saved = new StringBuilder();
        for (String item : items) {
            if (saved.length() > 0) saved.append(',');
            saved.append(item);
        }
        prefs.putString(name, saved.toString());
    }

    public void add(int category, int item) {
        items.add(category + ":" + item);
    }

    //Bought item: stored and written to disk at once
    public void unlock(int category, int item) {
        add(category, item);
        save();
        prefs.flush();
    }

    public boolean isUnlocked(int category, int item) {
        return items.contains(category + ":" + item);
    }
}
