/*
 * Serial descriptor named as a JSON array that reports a single element slot. It forwards index
 * lookups and element descriptors to a delegate built around the element serializer's descriptor.
 * Annotations are always empty, and neither the descriptor nor any element is nullable, inline or
 * optional.
 */
package unnamed;

import java.util.List;

public final class JsonArrayDescriptor implements SerialDescriptorLike {
   public static final String serialName = "kotlinx.serialization.json.JsonArray";
   public static final JsonArrayDescriptor INSTANCE = new JsonArrayDescriptor();
   /**
    * Wraps the shared element descriptor; the byte argument selects the delegate's variant and is
    * not interpreted by this class.
    */
   public final DescriptorDelegate delegate = new DescriptorDelegate(ElementSerializer.INSTANCE.getDescriptor(), (byte)1);

   @Override
   public boolean isNullable() {
      return false;
   }

   @Override
   public int getElementIndex(String name) {
      return this.delegate.getElementIndex(name);
   }

   @Override
   public int getElementsCount() {
      return 1;
   }

   @Override
   public String getElementName(int index) {
      // Element names are just decimal indices, so index 3 is named "3".
      return String.valueOf(index);
   }

   @Override
   public List getElementAnnotations(int index) {
      this.delegate.getElementAnnotations(index);
      return EmptyListValue.INSTANCE;
   }

   @Override
   public SerialDescriptorLike getElementDescriptor(int index) {
      return this.delegate.getElementDescriptor(index);
   }

   @Override
   public List getAnnotations() {
      return EmptyListValue.INSTANCE;
   }

   @Override
   public CoroutineStarter getKind() {
      return DescriptorKind.INSTANCE;
   }

   @Override
   public String getSerialName() {
      return serialName;
   }

   @Override
   public boolean isElementOptional(int index) {
      this.delegate.isElementOptional(index);
      return false;
   }

   @Override
   public boolean isInline() {
      return false;
   }
}
