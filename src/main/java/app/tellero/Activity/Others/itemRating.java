/*
 * Holds one rating entry as plain strings: a first and last name, an overall rating, feedback
 * text, an image value, a posted value and five numbered rating values. Every field is public and
 * also has a getter and setter pair, so callers may read or write either way.
 */
package app.tellero.Activity.Others;

public class itemRating {

    /**
     * All values are strings, so a caller that needs a number must parse it. Each field stays null
     * until it is set.
     */
    public String Firstname,Lastname,Rating,Feedback,image,Posted,Rating1,Rating2,Rating3,Rating4,Rating5;

    public String getFeedback() {
        return Feedback;
    }

    public void setFeedback(String feedback) {
        Feedback = feedback;
    }

    public String getFirstname() {
        return Firstname;
    }

    public void setFirstname(String firstname) {
        Firstname = firstname;
    }

    public String getLastname() {
        return Lastname;
    }

    public void setLastname(String lastname) {
        Lastname = lastname;
    }

    public String getPosted() {
        return Posted;
    }

    public void setPosted(String posted) {
        Posted = posted;
    }

    public String getRating() {
        return Rating;
    }

    public void setRating(String rating) {
        Rating = rating;
    }

    public String getRating1() {
        return Rating1;
    }

    public void setRating1(String rating1) {
        Rating1 = rating1;
    }



    public String getRating2() {
        return Rating2;
    }

    public void setRating2(String rating2) {
        Rating2 = rating2;
    }



    public String getRating3() {
        return Rating3;
    }

    public void setRating3(String rating3) {
        Rating3 = rating3;
    }



    public String getRating4() {
        return Rating4;
    }

    public void setRating4(String rating4) {
        Rating4 = rating4;
    }





    public String getRating5() {
        return Rating5;
    }

    public void setRating5(String rating5) {
        Rating5 = rating5;
    }





    public String getImage() {
        return image;
    }

    /**
     * The parameter has the same name as the lowercase field, so this is needed here; the other
     * setters assign to capitalized fields whose names differ from their parameters.
     */
    public void setImage(String image) {
        this.image = image;
    }



}
