/*
 * Stand-in for Oracle's logging annotation (oracle.annotation.logging): only the members the
 * project's message class uses.
 */
package oracle.annotation.logging;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Documents a message: its id, severity, cause and the action to take.
 */
@Documented
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.METHOD)
public @interface MessageInfo {
  String id();
  Severity severity();
  String cause();
  String action();
}
