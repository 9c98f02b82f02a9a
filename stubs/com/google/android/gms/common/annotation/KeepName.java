// Stand-in for Play services' KeepName annotation.
package com.google.android.gms.common.annotation;

public @interface KeepName {
}
