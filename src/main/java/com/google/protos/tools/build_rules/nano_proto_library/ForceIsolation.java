/*
 * Provides an extension-registration hook that adds nothing to the registry it receives.
 */
package com.google.protos.tools.build_rules.nano_proto_library;

import com.google.protobuf.ExtensionRegistryLite;

public final class ForceIsolation {
  private ForceIsolation() {}
  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {
  }
}
