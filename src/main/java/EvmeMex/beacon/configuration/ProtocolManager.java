/*
 * Splits a list of "protocol;identifier" strings into three maps, one per beacon type, each
 * mapping a protocol name to the identifiers seen with it. All the work happens once in the
 * constructor. The getters return the maps themselves, so changes made by callers show up in later
 * reads.
 */
package EvmeMex.beacon.configuration;

import EvmeMex.oceanprotocol.parser.helpers.Product;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

 public class ProtocolManager {
     private static final int PROTOCOL = 0;
     private static final int IDENTIFIER = 1;
     private Map<String, List<String>> ELTProtocols = new HashMap<>();
     private Map<String, List<String>> PLBProtocols = new HashMap<>();
     private Map<String, List<String>> EPIRBProtocols = new HashMap<>();

     public ProtocolManager(ArrayList<String> concatenatedTechnologies, Product type) {

         // Entries tagged (ELT), (PLB) or (EPIRB) go to that type's map whatever the product;
         // untagged entries go to the PLB or EPIRB map matching type and are dropped for any other
         // product. Checks run ELT, then PLB, then EPIRB, so an entry with several tags lands in
         // the first. Identifiers keep input order and duplicates are kept.
         for (String protocol : concatenatedTechnologies) {

             // Each entry needs a ';', or reading parts[IDENTIFIER] throws
             // ArrayIndexOutOfBoundsException; segments after the second are ignored.
             String[] parts = protocol.split(";");
             String alternateProtocol = parts[PROTOCOL];
             String id = parts[IDENTIFIER];

             if (protocol.contains("(ELT)")) {
                 // The tag is stripped only from the protocol part: "Standard (EPIRB);MMSI" gives
                 // the key "Standard" with "MMSI", but a tag placed after the identifier stays in
                 // the identifier.
                 alternateProtocol = alternateProtocol.replaceAll("\\s\\((ELT|EPIRB|PLB)\\)", "");
                 if(!ELTProtocols.containsKey(alternateProtocol)){
                     ELTProtocols.put(alternateProtocol, new ArrayList<String>());
                 }
                 ELTProtocols.get(alternateProtocol).add(id);
             } else if (protocol.contains("(PLB)")) {
                 alternateProtocol = alternateProtocol.replaceAll("\\s\\((ELT|EPIRB|PLB)\\)", "");
                 if(!PLBProtocols.containsKey(alternateProtocol)){
                     PLBProtocols.put(alternateProtocol, new ArrayList<String>());
                 }
                 PLBProtocols.get(alternateProtocol).add(id);
             } else if (protocol.contains("(EPIRB)")) {
                 alternateProtocol = alternateProtocol.replaceAll("\\s\\((ELT|EPIRB|PLB)\\)", "");
                 if(!EPIRBProtocols.containsKey(alternateProtocol)){
                     EPIRBProtocols.put(alternateProtocol, new ArrayList<String>());
                 }
                 EPIRBProtocols.get(alternateProtocol).add(id);
             } else {
                 if (type == Product.PLB) {
                     if (!PLBProtocols.containsKey(alternateProtocol)) {
                         PLBProtocols.put(alternateProtocol, new ArrayList<String>());
                     }
                     PLBProtocols.get(alternateProtocol).add(id);
                 } else if (type == Product.EPIRB) {
                     // EPIRB TYPE
                     if (!EPIRBProtocols.containsKey(alternateProtocol)) {
                         EPIRBProtocols.put(alternateProtocol, new ArrayList<String>());
                     }
                     EPIRBProtocols.get(alternateProtocol).add(id);
                 }
             }

         }
     }

     public Map<String, List<String>> getELTProtocols() {
         return ELTProtocols;
     }

     public Map<String, List<String>> getPLBProtocols() {
         return PLBProtocols;
     }

     public Map<String, List<String>> getEPIRBProtocols() {
         return EPIRBProtocols;
     }
 }
