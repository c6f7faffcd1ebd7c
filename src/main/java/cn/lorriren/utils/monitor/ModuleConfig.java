/*
 * Abstract base that collects named event entries for one module; subclasses call register, and
 * each entry keeps the module's name, not its map key, along with the argument array as given.
 */
package cn.lorriren.utils.monitor;

import java.util.HashMap;
import java.util.Map;

public abstract class ModuleConfig {

    protected String name;

    protected Map<String, EventEntry> entry = new HashMap<>();

    protected ModuleConfig(String name) {
        this.name = name;
    }

    /**
     * A repeated key replaces the earlier entry, since the map holds one entry per key.
     */
    protected final void register(String name, String... args) {
        entry.put(name, new EventEntry(this.name, args));
    }

    public static class EventEntry {
        private String name;
        private String[] args;

        private EventEntry(String name, String... args) {
            this.name = name;
            this.args = args;
        }

        public String getName() {
            return name;
        }

        public String[] getArgs() {
            return args;
        }
    }

}
