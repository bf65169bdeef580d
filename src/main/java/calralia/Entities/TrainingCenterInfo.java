/*
 * Holds a training center's details as public strings, each starting as "No DATA" until a value is
 * assigned.
 */
package calralia.Entities;

public class TrainingCenterInfo {
        public String TrainingName="No DATA";
        public String CenterAddress="No DATA";
        public String CenterEmail="No DATA";
        public String CenterName="No DATA";
        public String CenterPhone="No DATA";
        public String TrainingHours="No DATA";
}
