/*
 * Holds one job record as mutable fields with getters and setters, and lets it travel between
 * Android components as a Parcelable. The parcel constructor and writeToParcel walk the same
 * fields in the same order. Service rates go along as a typed list of the nested ServiceRate
 * class, and each element is written and rebuilt through that class's own CREATOR. Only some
 * fields go into the parcel; the others live only on the instance that set them.
 */
package app.tellero.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class JobsModel implements Parcelable {
    /**
     * This group starts as empty strings, so a freshly built object returns "" from these getters
     * rather than null. A parcel read can still replace any of them with null if null was written.
     */
    private String jobId = "", firstName = "", lastName = "", customer_image = "", customerVerified = "", customerImage = "",
            jobTiming = "", timingConstraint = "",
            jobDescription = "", subStatus = "",
            vendorId = "", jobDate = "",
            completionTimeFormatted = "", completionTimeMiliseconds = "", customer_identity = "", jobType = "";
    /**
     * Boxed so that an absent coordinate is null rather than 0. writeValue and readValue carry
     * that null through a parcel.
     */
    private Float jobLocationLatitude, jobLocationLongitude;
    private String status, available;
    /**
     * These fields, and the ones from here through phone, are not written by writeToParcel. A copy
     * rebuilt through CREATOR therefore has them null.
     */
    private String shortAddress, jobAddress;
    private String jobTitle;
    private String tempSchedulingTime;
    /**
     * Typed as Object, so callers must cast what they read back. Like its neighbours, it is lost
     * across a parcel round trip.
     */
    private Object customerIdentity;
    private String hobuOnlineJobId;
    private String serviceChargeDetails;
    private String phone;
    /**
     * Null until set. writeTypedList and createTypedArrayList pair up so that a null list comes
     * back as null instead of an empty one.
     */
    private ArrayList<ServiceRate> serviceRate = null;
    /**
     * Boxed so it can be null; it is parcelled with writeValue to keep that null.
     */
    private Integer firstHourRate;
    /**
     * These four display strings are parcelled last, after firstHourRate.
     */
    private String referred_text,referred_color,sub_status_text,sub_status_color;

    /**
     * Leaves the first field group as "" and everything else null, for callers that fill the
     * object through setters.
     */
    public JobsModel(){};

    /**
     * Reads fields in exactly the order writeToParcel writes them. The parcel holds no field
     * names, so adding, removing or reordering a field on one side only shifts every later value
     * into the wrong field. For example, dropping the jobId read would put the first name into
     * jobId.
     */
    protected JobsModel(Parcel in) {
        jobId = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        customer_image = in.readString();
        customerVerified = in.readString();
        customerImage = in.readString();
        jobTiming = in.readString();
        timingConstraint = in.readString();
        jobDescription = in.readString();
        subStatus = in.readString();
        vendorId = in.readString();
        jobDate = in.readString();
        completionTimeFormatted = in.readString();
        completionTimeMiliseconds = in.readString();
        customer_identity = in.readString();
        jobType = in.readString();
        status = in.readString();
        available = in.readString();
        // Read with readValue to match the writeValue call, which tags the type and allows null.
        // The cast fails if the two sides ever drift so that a different type sits at this
        // position.
        jobLocationLatitude = (Float) in.readValue(Float.class.getClassLoader());
        jobLocationLongitude = (Float) in.readValue(Float.class.getClassLoader());
        // Rebuilds each element through ServiceRate.CREATOR. This call must stay at the same
        // position as writeTypedList in writeToParcel.
        serviceRate = in.createTypedArrayList(ServiceRate.CREATOR);
        firstHourRate = (Integer) in.readValue(Integer.class.getClassLoader());
        referred_text=in.readString();
        referred_color=in.readString();
        sub_status_text=in.readString();
        sub_status_color=in.readString();
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getShortAddress() {
        return shortAddress;
    }

    public void setShortAddress(String shortAddress) {
        this.shortAddress = shortAddress;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getTempSchedulingTime() {
        return tempSchedulingTime;
    }

    public void setTempSchedulingTime(String tempSchedulingTime) {
        this.tempSchedulingTime = tempSchedulingTime;
    }

    /**
     * Returns whatever object was stored, uncast; the field is never parcelled.
     */
    public Object getCustomerIdentity() {
        return customerIdentity;
    }

    public void setCustomerIdentity(Object customerIdentity) {
        this.customerIdentity = customerIdentity;
    }

    public String getHobuOnlineJobId() {
        return hobuOnlineJobId;
    }

    public void setHobuOnlineJobId(String hobuOnlineJobId) {
        this.hobuOnlineJobId = hobuOnlineJobId;
    }

    public String getServiceChargeDetails() {
        return serviceChargeDetails;
    }

    public void setServiceChargeDetails(String serviceChargeDetails) {
        this.serviceChargeDetails = serviceChargeDetails;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(jobId);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(customer_image);
        dest.writeString(customerVerified);
        dest.writeString(customerImage);
        dest.writeString(jobTiming);
        dest.writeString(timingConstraint);
        dest.writeString(jobDescription);
        dest.writeString(subStatus);
        dest.writeString(vendorId);
        dest.writeString(jobDate);
        dest.writeString(completionTimeFormatted);
        dest.writeString(completionTimeMiliseconds);
        dest.writeString(customer_identity);
        dest.writeString(jobType);
        dest.writeString(status);
        dest.writeString(available);
        dest.writeValue(jobLocationLatitude);
        dest.writeValue(jobLocationLongitude);
        // Writes an element count (-1 for null), then has each ServiceRate write its value and
        // label.
        dest.writeTypedList(serviceRate);
        dest.writeValue(firstHourRate);
        dest.writeString(referred_text);
        dest.writeString(referred_color);
        dest.writeString(sub_status_text);
        dest.writeString(sub_status_color);
    }

    /**
     * Android looks up this static field by name when unparcelling. createFromParcel delegates to
     * the protected constructor, and newArray only allocates an empty array of the requested size.
     */
    public static final Creator<JobsModel> CREATOR = new Creator<JobsModel>() {
        @Override
        public JobsModel createFromParcel(Parcel in) {
            return new JobsModel(in);
        }

        @Override
        public JobsModel[] newArray(int size) {
            return new JobsModel[size];
        }
    };

    public String getJobAddress() {
        return jobAddress;
    }

    public void setJobAddress(String jobAddress) {
        this.jobAddress = jobAddress;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getCustomer_image() {
        return customer_image;
    }

    public void setCustomer_image(String customer_image) {
        this.customer_image = customer_image;
    }

    public String getCustomerVerified() {
        return customerVerified;
    }

    public void setCustomerVerified(String customerVerified) {
        this.customerVerified = customerVerified;
    }

    public String getCustomerImage() {
        return customerImage;
    }

    public void setCustomerImage(String customerImage) {
        this.customerImage = customerImage;
    }

    public String getJobTiming() {
        return jobTiming;
    }

    public void setJobTiming(String jobTiming) {
        this.jobTiming = jobTiming;
    }

    public String getTimingConstraint() {
        return timingConstraint;
    }

    public void setTimingConstraint(String timingConstraint) {
        this.timingConstraint = timingConstraint;
    }

    public String getJobDescription() {
        return jobDescription;
    }

    public void setJobDescription(String jobDescription) {
        this.jobDescription = jobDescription;
    }

    public String getSubStatus() {
        return subStatus;
    }

    public void setSubStatus(String subStatus) {
        this.subStatus = subStatus;
    }

    public String getVendorId() {
        return vendorId;
    }

    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }

    public String getJobDate() {
        return jobDate;
    }

    public void setJobDate(String jobDate) {
        this.jobDate = jobDate;
    }

    public String getCompletionTimeFormatted() {
        return completionTimeFormatted;
    }

    public void setCompletionTimeFormatted(String completionTimeFormatted) {
        this.completionTimeFormatted = completionTimeFormatted;
    }

    public String getCompletionTimeMiliseconds() {
        return completionTimeMiliseconds;
    }

    public void setCompletionTimeMiliseconds(String completionTimeMiliseconds) {
        this.completionTimeMiliseconds = completionTimeMiliseconds;
    }

    public String getCustomer_identity() {
        return customer_identity;
    }

    public void setCustomer_identity(String customer_identity) {
        this.customer_identity = customer_identity;
    }

    public String getJobType() {
        return jobType;
    }

    public void setJobType(String jobType) {
        this.jobType = jobType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Float getJobLocationLatitude() {
        return jobLocationLatitude;
    }

    public void setJobLocationLatitude(Float jobLocationLatitude) {
        this.jobLocationLatitude = jobLocationLatitude;
    }

    public Float getJobLocationLongitude() {
        return jobLocationLongitude;
    }

    public void setJobLocationLongitude(Float jobLocationLongitude) {
        this.jobLocationLongitude = jobLocationLongitude;
    }

    public ArrayList<ServiceRate> getServiceRate() {
        return serviceRate;
    }

    public void setServiceRate(ArrayList<ServiceRate> serviceRate) {
        this.serviceRate = serviceRate;
    }

    public String getAvailable() {
        return available;
    }

    public void setAvailable(String available) {
        this.available = available;
    }

    public Integer getFirstHourRate() {
        return firstHourRate;
    }

    public void setFirstHourRate(Integer firstHourRate) {
        this.firstHourRate = firstHourRate;
    }

    public String getReferred_text() {
        return referred_text;
    }

    public void setReferred_text(String referred_text) {
        this.referred_text = referred_text;
    }

    public String getReferred_color() {
        return referred_color;
    }

    public void setReferred_color(String referred_color) {
        this.referred_color = referred_color;
    }

    public String getSub_status_text() {
        return sub_status_text;
    }

    public void setSub_status_text(String sub_status_text) {
        this.sub_status_text = sub_status_text;
    }

    public String getSub_status_color() {
        return sub_status_color;
    }

    public void setSub_status_color(String sub_status_color) {
        this.sub_status_color = sub_status_color;
    }

    /**
     * A value/label pair, exposed both as public fields and through getters. Its parcel layout is
     * value then label.
     */
    public static class ServiceRate implements Parcelable {

        public String value;
        public String label;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.value);
            dest.writeString(this.label);
        }

        /**
         * Leaves both value and label null until they are assigned.
         */
        public ServiceRate() {
        }

        /**
         * Reads value then label, the same order writeToParcel uses.
         */
        protected ServiceRate(Parcel in) {
            this.value = in.readString();
            this.label = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Used by the outer class's createTypedArrayList to rebuild each list element.
         */
        public static final Creator<ServiceRate> CREATOR = new Creator<ServiceRate>() {
            @Override
            public ServiceRate createFromParcel(Parcel source) {
                return new ServiceRate(source);
            }

            @Override
            public ServiceRate[] newArray(int size) {
                return new ServiceRate[size];
            }
        };
    }
}
