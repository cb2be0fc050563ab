/*
 * Declares four calls, each tagged with an Endpoint path under configuration, returning ApiCall
 * wrappers of an untyped object, untyped lists or a list of strings.
 */
package unnamed;

import java.util.List;

public interface ConfigurationApi {
   @Endpoint("configuration")
   ApiCall<Object> fetchConfiguration();

   @Endpoint("configuration/jobs")
   ApiCall<List<Object>> fetchJobs();

   @Endpoint("configuration/languages")
   ApiCall<List<Object>> fetchLanguages();

   @Endpoint("configuration/primary_translations")
   ApiCall<List<String>> fetchPrimaryTranslations();
}
