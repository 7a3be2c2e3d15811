// Stand-in for Realm's io.realm.annotations.PrimaryKey (Realm cannot run on a desktop JVM).
// Marks the field by which copyToRealmOrUpdate finds the stored row; read by reflection.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
