/*
 * Zero-argument callable that reads one view of a DeclarationScope each time invoke runs, with the
 * kind byte choosing which view. That view is either a list of every classifier, function and
 * variable found by name, or the scope's own classifier names, contents, function names or
 * variable names. Nothing is cached, so each call queries the owner again.
 */
package unnamed;

import java.util.AbstractCollection;
import java.util.LinkedHashSet;
import java.util.Set;

public final class AllDescriptorsProvider extends ArityLambda implements NoArgAction {

   /**
    * Picks the branch in invoke: 0 builds the full descriptor list, 1 gives classifier names, 2
    * gives computeContents, 3 gives function names, and any other value gives variable names.
    */
   public final byte kind;

   public final DeclarationScope owner;

   public AllDescriptorsProvider(DeclarationScope owner, byte kind) {
      super(0);
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final Object invoke() {
      byte kind = this.kind;
      DeclarationScope owner = this.owner;
      Object value;
      switch (kind) {
         case 0:
            KindFilter filter = KindFilter.ALL;
            ScopeDefaults.INSTANCE.getClass();
            NamePredicate nameFilter = NamePredicate.ACCEPT_ALL;
            // LinkedHashSet keeps the order in which descriptors are found and drops a descriptor
            // reached through more than one name.
            AbstractCollection result = new LinkedHashSet<>();
            if (filter.acceptsKinds(KindFilter.CLASSIFIERS_MASK)) {
               for (Identifier name : (Set<Identifier>) owner.classifierNames(filter, nameFilter)) {
                  // A name whose classifier lookup returns null adds nothing, since addIfNotNull
                  // is used here and addAll is used for functions and variables.
                  StateMachineRunner.addIfNotNull(result, owner.findClassifier(name, LookupReason.WHEN_GET_ALL_DESCRIPTORS));
               }
            }

            if (filter.acceptsKinds(KindFilter.FUNCTIONS_MASK) && !filter.excludes.contains(KindExclusion.INSTANCE)) {
               for (Identifier name : (Set<Identifier>) owner.functionNames(filter, nameFilter)) {
                  result.addAll(owner.findFunctions(name, LookupReason.WHEN_GET_ALL_DESCRIPTORS));
               }
            }

            if (filter.acceptsKinds(KindFilter.VARIABLES_MASK) && !filter.excludes.contains(KindExclusion.INSTANCE)) {
               for (Identifier name : (Set<Identifier>) owner.variableNames()) {
                  result.addAll(owner.findVariables(name, LookupReason.WHEN_GET_ALL_DESCRIPTORS));
               }
            }

            // The ordered, de-duplicated set becomes the returned list through
            // CollectionConverters.toList.
            value = CollectionConverters.toList(result);
            break;
         case 1:
            value = owner.classifierNames(KindFilter.CLASSIFIERS, null);
            break;
         case 2:
            value = owner.computeContents();
            break;
         case 3:
            value = owner.functionNames(KindFilter.FUNCTIONS, null);
            break;
         default:
            FilterFlag flag = KindFilter.DEFAULT_FLAG;
            value = owner.variableNames();
      }

      return value;
   }
}
