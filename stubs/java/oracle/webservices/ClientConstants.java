/*
 * Stand-in for Oracle's web service client constants, oracle.webservices.ClientConstants: the
 * name of the stub property that holds a WS-Management interceptor pipeline configuration.
 */
package oracle.webservices;

public interface ClientConstants {
  String WSM_INTERCEPTOR_PIPELINE_CONFIG = "oracle.webservices.wsm.interceptorPipelineConfig";
}
