// Stand-in for Firebase Dynamic Links' DynamicLink and its builders (the service has been shut down).
// The long link is built locally as the library builds it: the domain prefix, then "?link=" with the
// encoded target, "&apn=" with the app's package and "&amv=" with the minimum version when set.
// A short link needs the service: buildShortDynamicLink() returns a task that fails.
package com.google.firebase.dynamiclinks;

import android.app.Application;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

public class DynamicLink {
    private final Uri uri;

    DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static class Builder {
        private Uri link;
        private String domainUriPrefix = "";
        private AndroidParameters androidParameters;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDynamicLinkDomain(String domain) {
            this.domainUriPrefix = "https://" + domain;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        public DynamicLink buildDynamicLink() {
            String prefix = domainUriPrefix.endsWith("/") ? domainUriPrefix : domainUriPrefix + "/";
            String longLink = prefix + "?link=" + Uri.encode(String.valueOf(link));
            if (androidParameters != null) {
                longLink += "&apn=" + androidParameters.packageName;
                if (androidParameters.minimumVersion > 0) {
                    longLink += "&amv=" + androidParameters.minimumVersion;
                }
            }
            return new DynamicLink(Uri.parse(longLink));
        }

        public Task<ShortDynamicLink> buildShortDynamicLink() {
            return Tasks.forException(new FirebaseException("Firebase Dynamic Links has been shut down: no short link"));
        }
    }

    public static class AndroidParameters {
        final String packageName;
        final int minimumVersion;

        AndroidParameters(String packageName, int minimumVersion) {
            this.packageName = packageName;
            this.minimumVersion = minimumVersion;
        }

        public static class Builder {
            private final String packageName;
            private int minimumVersion;

            /** For the calling app: its package, read from the running application. */
            public Builder() {
                try {
                    packageName = ((Application) Class.forName("android.app.ActivityThread")
                            .getMethod("currentApplication").invoke(null)).getPackageName();
                } catch (Exception e) {
                    throw new IllegalStateException("No running application", e);
                }
            }

            public Builder setMinimumVersion(int minimumVersion) {
                this.minimumVersion = minimumVersion;
                return this;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName, minimumVersion);
            }
        }
    }
}
