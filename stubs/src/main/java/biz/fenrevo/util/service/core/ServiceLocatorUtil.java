// Stand-in for the maker's util library, which no registry serves: only the members this project
// calls, written from its callers.
package biz.fenrevo.util.service.core;

import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds service implementations registered in META-INF/services. Each is created once and then
 * shared by every caller.
 */
public final class ServiceLocatorUtil {

  private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

  private ServiceLocatorUtil() {
  }

  public static <T> T getService(final Class<T> serviceInterface) {
    return serviceInterface.cast(SERVICES.computeIfAbsent(serviceInterface,
        type -> ServiceLoader.load(type).iterator().next()));
  }
}
