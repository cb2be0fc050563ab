package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

public abstract class ConfigMerger {

  /**
   * Сливает значения всех входных наборов в один; при совпадении ключей
   * остаётся значение из последнего набора.
   */
  public ConfigData merge(ArrayList configurations) {
    ConfigDataBuilder builder = new ConfigDataBuilder((byte) 0);
    LinkedHashMap cache = new LinkedHashMap<>();
    for (ConfigData config : (ArrayList<ConfigData>) configurations) {
      cache.putAll(Collections.unmodifiableMap(config.values));
    }
    builder.putAll(cache);
    ConfigData result = builder.build();
    return result;
  }
}
