/*
 * Carries the SDK file directory, which can only be set through the nested Builder; toString is
 * what init writes to the log.
 */
package cn.lorriren.sdkcv;

public class LorrirenClientConfig {
    private String fileDir;

    public String getFileDir() {
        return this.fileDir;
    }

    public String toString() {
        return "LorrirenClientConfig|fileDir:" + this.fileDir;
    }

    public static class Builder {
        private String fileDir;

        public Builder setFileDir(String fileDir) {
            this.fileDir = fileDir;
            return this;
        }

        public LorrirenClientConfig build() {
            LorrirenClientConfig config = new LorrirenClientConfig();
            // The value is copied at build time, so calling setFileDir again does not change
            // configs that were already built.
            config.fileDir = fileDir;
            return config;
        }
    }
}
