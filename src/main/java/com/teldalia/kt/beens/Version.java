/*
 * Public-field holder for an app version's details. toString packs all five fields into one line;
 * the lint suppression covers String.format being used without an explicit Locale.
 */
package com.teldalia.kt.beens;

import android.annotation.SuppressLint;

@SuppressLint("DefaultLocale")
public class Version {

        public  String force;
        public  String uri;
        public  String name;
        public  int code;
        public  String prompt;


        @Override
        public String toString() {
            return String.format("version force=%s code=%d name=%s uri=%s prompt=%s",
                    this.force, this.code, this.name, this.uri, this.prompt);
        }

}
