/*
 * Exposes localized messages as a read-only map, so a lookup such as bean[key] resolves the key
 * through the located LocalizedMessageService on every call, with nothing cached.
 */
package biz.fenrevo.localization.faces;

import biz.fenrevo.localization.core.api.LocalizedMessageService;
import biz.fenrevo.util.service.core.ServiceLocatorUtil;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;

public class LocalizationBean extends AbstractMap<String, String> {

    @Override
    public Set<Map.Entry<String, String>> entrySet() {
        // AbstractMap builds size, containsKey and iteration on entrySet, so all of them fail here
        // and only get is usable.
        throw new UnsupportedOperationException(
                "Do not use this managed bean for input! Please remove the 'everitMsgs' bean from the input fields!");
    }

    @Override
    public String get(Object key) {
        String keyString = String.valueOf(key);
        LocalizedMessageService localizedMessageService =
                ServiceLocatorUtil.getService(LocalizedMessageService.class);
        return localizedMessageService.getLocalizedValue(keyString);
    }

}
