package app.tellero.Utils

class Helpers {
    companion object {
        /**
         * Maps each position in entries to the index in sections of the last section name seen at or
         * before it; items before any section name map to 0.
         */
        fun sectionsHelper(
            sections: List<String>,
            entries:ArrayList<String>
        ): HashMap<Int, Int> {
            var resultDictionary = HashMap<Int, Int>()
            var previousSectionIndex:Int = 0
            for ((i, s) in entries.withIndex()) {
                //if we have a new section
                if (sections.contains(s)) {
                    // A duplicate name in sections resolves to its first index.
                    val sectionIndex = sections.indexOf(s)
                    //remember the current section index for the following items
                    previousSectionIndex = sectionIndex
                }
                resultDictionary.put(i, previousSectionIndex)
            }
            return resultDictionary
        }
    }

}
