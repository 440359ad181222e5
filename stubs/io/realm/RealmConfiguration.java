// Stand-in for Realm 0.x (not served): names the file a Realm is kept in
// ("default.realm" in the context's files folder, holding JSON).
package io.realm;

import android.content.Context;

import java.io.File;

public class RealmConfiguration {
    private final File file;

    private RealmConfiguration(File file) {
        this.file = file;
    }

    File getFile() {
        return file;
    }

    public static class Builder {
        private final File dir;

        public Builder(Context context) {
            this.dir = context.getFilesDir();
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(dir, "default.realm"));
        }
    }
}
