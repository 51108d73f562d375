package com.velvera.redfish;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.velvera.ipmi.IPMIInterfaceConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @class: RedfishHttpUtils
 *
 * @brief: Send Redfish API request and retrieve interested data from response.
 * 
 **/
public class RedfishHttpUtils
{
    public static final int UNDEFINE_INDEX = -1;

    private int leftIndex;
    private int rightIndex;

    private String responseStr;
    private HashMap<String, String> entryMap = new HashMap<String, String>();
    private List<HashMap<String, String>> entryMapList = new ArrayList<HashMap<String, String>>();

    /**
     * The host part of an https URL for a BMC address: an IPv6 address in brackets.
     */
    public static String getUrlIP(String ip) {
        return (ip.contains(":") && !ip.startsWith("[")) ? "[" + ip + "]" : ip;
    }

    /**
     * send redfish query(get) request.
     *
     * If query result is json format, user will get json key/value by calling
     * {@link RedfishHttpUtils#getEntry} or {@link RedfishHttpUtils#getEntryList}.
     *
     * @param config
     *            IPMI interface configuration
     * @param url
     *            Redfish query URL
     *
     * @return Http Status Code.
     *
     * @throws Exception
     *             if an error occurs.
     */
    public int sendRedfishGet(IPMIInterfaceConfig config, String url) throws Exception {
        BasicAuthClient client = new BasicAuthClient(config);
        int result = client.send_https_get(url);
        setRedfishResponse(client.getResponseString());
        return result;
    }

    /**
     * send redfish query(get) request.
     *
     * Only use on Android platform
     *
     * If query result is json format, user will get json key/value by calling
     * {@link RedfishHttpUtils#getEntry} or {@link RedfishHttpUtils#getEntryList}.
     *
     * @param config
     *            IPMI interface configuration
     * @param url
     *            Redfish query URL
     * @param reserve
     *            This parameter is reserve, just for overloading method "sendRedfishGet".
     *
     * @return Http Status Code.
     *
     * @throws Exception
     *             if an error occurs.
     */
    public int sendRedfishGet(IPMIInterfaceConfig config, String url, String reserve) throws Exception {
        BasicAuthForAndroid client = new BasicAuthForAndroid(config);
        int result = client.send_https_get(url);
        setRedfishResponse(client.getResponseString());
        return result;
    }
    
    /**
     * send redfish query(get) request.
     *
     * Only for basic authorization or session login authorization.
     *
     * If query result is json format, user will get json key/value by calling
     * {@link RedfishHttpUtils#getEntry} or {@link RedfishHttpUtils#getEntryList}.
     *
     * @param client
     *            The object from class {@link BasicAuthClient} or
     *            {@link SessionLoginClient}.
     * @param url
     *            Redfish query URL
     *
     * @return Http Status Code, 405 if the client type is not supported.
     *
     * @throws Exception
     *             if an error occurs.
     */
    public int sendRedfishGet(AuthClient client, String url) throws Exception {
        if (client instanceof BasicAuthClient) {
            int result = ((BasicAuthClient)client).send_https_get(url);
            setRedfishResponse(((BasicAuthClient)client).getResponseString());
            return result;
        } else if (client instanceof SessionLoginClient) {
            int result = ((SessionLoginClient)client).send_https_get(url);
            setRedfishResponse(((SessionLoginClient)client).getResponseString());
            return result;
        }
        
        // No request is sent for other client types. The status is returned so callers can handle
        // every case the same way.
        return 405;
    }

    /**
     * send redfish patch request.
     *
     * @param config
     *            IPMI interface configuration
     * @param url
     *            Redfish query URL
     * @param patchBody
     *            The Patch request JSON body
     *
     * @return Http Status Code.
     *
     * @throws Exception
     *             if an error occurs.
     */
    public int sendRedfishPatch(IPMIInterfaceConfig config, String url, String patchBody) throws Exception {
        // PATCH does not touch responseStr, so getEntry() afterwards still reads the last GET
        // response.
        BasicAuthClient client = new BasicAuthClient(config);
        return client.send_https_patch(url, patchBody);
    }

    /**
     * send redfish patch request.
     *
     * Only for basic authorization or session login authorization.
     *
     * @param client
     *            The object from class {@link BasicAuthClient} or
     *            {@link SessionLoginClient}.
     * @param url
     *            Redfish query URL
     * @param patchBody
     *            The Patch request JSON body
     *
     * @return Http Status Code, 405 if the client type is not supported.
     *
     * @throws Exception
     *             if an error occurs.
     */
    public int sendRedfishPatch(AuthClient client, String url, String patchBody) throws Exception {
        if (client instanceof BasicAuthClient) {
            return ((BasicAuthClient)client).send_https_patch(url, patchBody);
        } else if (client instanceof SessionLoginClient) {
            return ((SessionLoginClient)client).send_https_patch(url, patchBody);
        }
        
        return 405;
    }
    
    /** 
     * @brief 
     * Get key/value after redfish request completion
     * 
     * @return HashMap buffer
     **/
    public HashMap<String, String> getEntry() throws Exception
    {
        return getEntry(null);
    }

    /**
     * @brief Input redfish response and get key/value 
     * 
     * @return HashMap buffer
     *
     * @exception Exception If no response is available or wrong JSON format.
     **/
    public HashMap<String, String> getEntry(String response) throws Exception
    {
        setRedfishResponse(response);
        return collect();
    }

    /**
     * @brief Use the response string from last redfish request completion and get key/value 
     * 
     * @return HashMap list buffer
     **/
    public List<HashMap<String, String>> getEntryList() throws Exception
    {
        return getEntryList(null);
    }

    /**
     * @brief Input redfish response and get key/value 
     * 
     * @return HashMap list buffer
     **/
    public List<HashMap<String, String>> getEntryList(String response) throws Exception
    {
        setRedfishResponse(response);
        return collectList();
    }

    public List<HashMap<String, String>> getEntryList(int last) throws Exception
    {
        return getEntryList(null, last);
    }

    public List<HashMap<String, String>> getEntryList(String response, int last) throws Exception
    {
        setRedfishResponse(response);
        collectList();
        reviseIndex(UNDEFINE_INDEX, UNDEFINE_INDEX, last);
        // The result is a subList view over entryMapList. The next collectList() clears that list,
        // and the old view is then no longer usable.
        return entryMapList.subList(getLeftIndex(), getRightIndex());
    }

    /**
     * @brief Get user specified range of data.
     * 
     * @param beginIdx  first entry, counted from 1
     * @param endIdx    last entry (inclusive)
     * 
     * @return HashMap list buffer
     **/
    public List<HashMap<String, String>> getEntryList(int beginIdx, int endIdx) throws Exception
    {
        return getEntryList(null, beginIdx, endIdx);
    }

    /** 
     * @brief Input redfish response and get user specified range of data.
     * 
     * @return HashMap list buffer
     **/
    public List<HashMap<String, String>> getEntryList(String response, int beginIdx, int endIdx) throws Exception
    {
        setRedfishResponse(response);
        collectList();
        reviseIndex(beginIdx, endIdx, UNDEFINE_INDEX);
        return entryMapList.subList(getLeftIndex(), getRightIndex());
    }

    /** 
     * @brief Get key/value list data size.
     * 
     * @return key/value list data size
     **/
    public int getEntryListCount() throws Exception
    {
        // Parses the stored response again and replaces entryMapList, which invalidates earlier
        // subList results.
        getEntryList();
        return entryMapList.size();
    }
    
    /**
     * @brief Get original response string.
     *
     * New "responseStr" value will update when sendRedfishGet() is done or a
     * non-null response is passed to getEntry()/getEntryList().
     *
     * @return Response string from redfish server.
     **/
    public String getRedfishResponse() {
        return responseStr;
    }

    /**
     * @brief Update entry value.
     * 
     * @return Entry string.
     *
     * @exception JsonProcessingException, IOException
     **/
    public String updateEntryValue(String body, String keyPath, String value) throws JsonProcessingException, IOException
    {
        return updateEntryValue(body, keyPath, (Object)value);
    }

    /**
     * @brief Update entry value.
     * 
     * @return Entry string.
     *
     * @exception JsonProcessingException, IOException
     **/
    public String updateEntryValue(String body, String keyPath, Boolean value) throws JsonProcessingException, IOException
    {
        return updateEntryValue(body, keyPath, (Object)value);
    }

    /**
     * @brief Update entry value.
     * 
     * @return Entry string.
     *
     * @exception JsonProcessingException, IOException
     **/
    public String updateEntryValue(String body, String keyPath, Object value) throws JsonProcessingException, IOException
    {
        JsonNode parentNode;

        JsonNode rootNode = new ObjectMapper().readTree(body);
        parentNode = getTargetNode(rootNode, keyPath);

        String nodeKey = getNodeKey(keyPath);
        
        ((ObjectNode)parentNode).remove(nodeKey);
        
        // A value that is neither String nor Boolean, null included, leaves the key removed and
        // not re-added.
        if (value instanceof String) {
            ((ObjectNode)parentNode).put(nodeKey, (String)value);
        } else if (value instanceof Boolean) {
            ((ObjectNode)parentNode).put(nodeKey, (Boolean)value);
        }

        return rootNode.toString();
    }
    
    /**
     * @brief Update entry value.
     * 
     * @return Entry string.
     *
     * @exception JsonProcessingException, IOException
     **/
    public String updateEntryValue(String body, HashMap<String, String> entrySet) throws JsonProcessingException, IOException
    {
        JsonNode rootNode = new ObjectMapper().readTree(body);
        // Each key path is resolved separately against the same tree, so the updates add up in one
        // result. All values are written as strings.
        entrySet.forEach((k, v) -> {
            JsonNode parentNode = getTargetNode(rootNode, k);
            String nodeKey = getNodeKey(k);
            
            ((ObjectNode)parentNode).remove(nodeKey);
            ((ObjectNode)parentNode).put(nodeKey, v);
        });

        return rootNode.toString();
    }

    /** 
     * @brief Append a value to an array entry.
     * @param [in] String body
     * @param [in] String keyPath
     * @param [in] String value
     * 
     * @return body
     *
     * @exception JsonProcessingException, IOException
     **/
    public String appendEntryArray(String body, String keyPath, String value) throws JsonProcessingException, IOException
    {
        JsonNode parentNode;

        JsonNode rootNode = new ObjectMapper().readTree(body);
        parentNode = getTargetNode(rootNode, keyPath);
        String nodeKey = getNodeKey(keyPath);
        // The target must already be an array, or the cast fails.
        ArrayNode nodes = (ArrayNode) ((ObjectNode)parentNode).get(nodeKey);
        nodes.add(value);

        return rootNode.toString();
    }

    /** 
     * @brief Replace a value in an array entry; a null newValue removes it.
     * @param [in] String body
     * @param [in] String key
     * @param [in] String oldValue
     * @param [in] String newValue
     * 
     * @return body
     *
     * @exception JsonProcessingException, IOException
     **/
    public String replaceEntryArray(String body, String key, String oldValue, String newValue) throws JsonProcessingException, IOException
    {
        JsonNode parentNode;

        JsonNode rootNode = new ObjectMapper().readTree(body);
        parentNode = getTargetNode(rootNode, key);
        String nodeKey = getNodeKey(key);
        ArrayNode nodes = (ArrayNode) ((ObjectNode)parentNode).get(nodeKey);

        List<JsonNode> nodeList = new ArrayList<JsonNode>();
        List<String> valueList = new ArrayList<String>();
        nodes.iterator().forEachRemaining(nodeList::add);
        nodeList.forEach((n) -> {
                            valueList.add(n.asText());
                        });

        // Values are compared by asText, so a numeric 1 matches "1". Only the first occurrence is
        // changed. Inserting at the same index keeps the array order. If no element matches, the
        // body comes back reserialized but otherwise unchanged.
        int removeIdx = valueList.indexOf(oldValue);
        if (removeIdx >= 0) {
            nodes.remove(removeIdx);
            if (null != newValue) {
                nodes.insert(removeIdx, newValue);
            }
        }

        return rootNode.toString();
    }

    /** 
     * @brief Remove a value from an array entry.
     * @param [in] String body
     * @param [in] String key
     * @param [in] String value
     * 
     * @return body
     *
     * @exception JsonProcessingException, IOException
     **/
    public String removeEntryArray(String body, String key, String value) throws JsonProcessingException, IOException
    {
        return replaceEntryArray(body, key, value, null);
    }

    /** 
     * @brief Append an object to an array entry.
     * @param [in] String body
     * @param [in] String key
     * @param [in] HashMap<String, String> entrySet
     * 
     * @return body
     *
     * @exception JsonProcessingException, IOException
     **/
    public String appendEntryObject(String body, String key, HashMap<String, String> entrySet) throws JsonProcessingException, IOException
    {
        JsonNode targetNode;

        JsonNode rootNode = new ObjectMapper().readTree(body);
        targetNode = getTargetNode(rootNode, key);
        
        String nodeKey = getNodeKey(key);
        ObjectNode node = JsonNodeFactory.instance.objectNode();
        Set<String> keySet = entrySet.keySet();
        keySet.forEach((k) -> {
            node.put(k, entrySet.get(k));
        });

        JsonNode arrayNode = targetNode.get(nodeKey);
        ((ArrayNode) arrayNode).add(node);

        return rootNode.toString();
    }
    
    /** 
     * @brief Replace the first matching object in an array entry; a null newEntrySet removes it.
     * @param [in] String body
     * @param [in] String keyPath
     * @param [in] HashMap<String, String> oldEntrySet
     * @param [in] HashMap<String, String> newEntrySet
     * 
     * @return body
     *
     * @exception JsonProcessingException, IOException
     **/
    public String replaceEntryObject(String body, String keyPath, HashMap<String, String> oldEntrySet,
                                        HashMap<String, String> newEntrySet) throws JsonProcessingException, IOException
    {
        JsonNode targetNode;
        
        JsonNode rootNode = new ObjectMapper().readTree(body);
        targetNode = getTargetNode(rootNode, keyPath);

        String nodeKey = getNodeKey(keyPath);
        JsonNode arrayNode = targetNode.get(nodeKey);

        boolean match = false;

        for (int index = 0; index < arrayNode.size();index++){
            JsonNode node = arrayNode.get(index);
            Iterator<Map.Entry<String, JsonNode>> nodeIter =  node.fields();
            List<Map.Entry<String, JsonNode>> entrySetList = new ArrayList<Map.Entry<String, JsonNode>>();
            nodeIter.forEachRemaining(entrySetList::add);
            match = false;
            // An object matches only if it has the same number of fields and each field's asText
            // equals oldEntrySet's value. An empty object never matches, because the inner loop
            // never sets match.
            if (entrySetList.size() == oldEntrySet.size()) {
                for (Map.Entry<String, JsonNode> entry : entrySetList) {
                    String k = entry.getKey();
                    String v = entry.getValue().asText();
                    if (!v.equals(oldEntrySet.get(k))) {
                        match = false;
                        break;
                    }
                    match = true;
                }
            } else {
                match = false;
                continue;
            }

            // Only the first match is changed. The break stops the loop before the removal or
            // insert can shift later indexes under it.
            if (match) {
                ((ArrayNode) arrayNode).remove(index);
                if (null != newEntrySet) {
                    ObjectNode newNode = JsonNodeFactory.instance.objectNode();
                    Set<String> keySet = newEntrySet.keySet();
                    keySet.forEach((k) -> newNode.put(k, newEntrySet.get(k)));

                    ((ArrayNode) arrayNode).insert(index, newNode);
                }
                break;
            } else {
                continue;
            }
        }

        return rootNode.toString();
    }
    
    /** 
     * @brief Remove the first matching object from an array entry.
     * @param [in] String body
     * @param [in] String keyPath
     * @param [in] HashMap<String, String> entrySet
     * 
     * @return body
     *
     * @exception JsonProcessingException, IOException
     **/
    public String removeEntryObject(String body, String keyPath, HashMap<String, String> entrySet) throws JsonProcessingException, IOException
    {
        return replaceEntryObject(body, keyPath, entrySet, null);
    }


    /**
     * Gets the resource, sends it back as a PATCH and returns the GET body
     * without the properties the server reports as unknown or not writable.
     * Returns null if the GET does not succeed.
     */
    public String getPatchBody(IPMIInterfaceConfig config, String url) throws Exception {
        int result = 0;
        String jsonBody = null;
        
        BasicAuthClient client = new BasicAuthClient(config);
        result = client.send_https_get(url);
        
        // Only a 2xx GET continues, and any other status returns null. The GET body is sent back
        // unchanged as the PATCH, and the PATCH status is ignored. Only the PATCH response body's
        // error list is used, to strip rejected properties from the GET body.
        if(result >= 200 && 300 > result) {
            String get_response = client.getResponseString();
            result = client.send_https_patch(url, get_response);
            
            String patch_response = client.getResponseString();
            List<String> unknownPropertyList = getUnknownProperty(patch_response);
            jsonBody = getJsonBody(unknownPropertyList, get_response);
        }

        return jsonBody;
    }
    
    public String getPatchBody(SessionLoginClient client, String url) throws Exception {
        int result = 0;
        String jsonBody = null;
        
        result = client.send_https_get(url);
        
        if(result >= 200 && 300 > result) {
            String get_response = client.getResponseString();
            result = client.send_https_patch(url, get_response);
            
            String patch_response = client.getResponseString();
            List<String> unknownPropertyList = getUnknownProperty(patch_response);
            jsonBody = getJsonBody(unknownPropertyList, get_response);
        }

        return jsonBody;
    }
	
    /**
     * Converts an ISO 8601 datetime into "date time", dropping the timezone part.
     */
    public String convertDatetimeFormat(String datetime) {
        String datetimeDelimiter = "T";
        // This is a character class, so it splits on '-', '+', 'Z' and also '|'.
        // "YYYY-MM-DDThh:mm:ss+hh:mm" becomes "YYYY-MM-DD hh:mm:ss", and fractional seconds are
        // kept.
        String timezoneDelimiter = "[-|+|Z]";
        
        if(null != datetime) {
            String dateString = null;
            String timeString = null;
            String[] datetimeArray = datetime.split(datetimeDelimiter);
            
            if(datetimeArray.length > 0) {
                dateString = datetimeArray[0];
            }
            
            if(datetimeArray.length > 1) {
                String[] timezoneArray = datetimeArray[1].split(timezoneDelimiter);
                timeString = (timezoneArray.length > 0) ? timezoneArray[0] : datetimeArray[1];
            }
            
            // Input without a "T" gives the date followed by " null".
            return (dateString + " " + timeString);
        }
        
        return datetime;
    }
    
    /**
     * With last < 0 this selects a range, with beginIdx counted from 1 and endIdx inclusive;
     * otherwise it keeps the last entries. For 10 entries, (3, 5, -1) gives left 2 and right 5,
     * which is entries 3 to 5, and (-1, -1, 3) gives left 7 and right 10. Callers must keep
     * beginIdx at most endIdx + 1, because subList rejects a left bound above the right one.
     */
    public void reviseIndex(int beginIdx, int endIdx, int last)
    {
        int lIndex = 0;
        int rIndex = 0;
        int entrySize = entryMapList.size();

        if (last < 0) {
            // A beginIdx past the size puts left at the size, so the result is empty. A
            // beginIdx of 0 or below is clamped to 0 on the next line.
            lIndex = (beginIdx <= entrySize) ? (beginIdx-1):entrySize;
            lIndex = (lIndex < 0) ? 0 : lIndex;
            rIndex = (endIdx <= entrySize) ? endIdx:entrySize;
            // A negative endIdx, such as UNDEFINE_INDEX, means "to the end".
            rIndex = (rIndex < 0) ? entrySize : rIndex;
        } else {
            // A last larger than the size returns every entry. A last of 0 returns an empty list.
            lIndex = (entrySize < last) ? 0 : entrySize - last;
            rIndex = entrySize;
        }

        leftIndex = lIndex;
        rightIndex = rIndex;
        
        return;
    }
    
    public int getLeftIndex()
    {
        return leftIndex;
    }

    public int getRightIndex()
    {
        return rightIndex;
    }
    
    /**
     * The same entryMap instance is cleared and refilled on every call, so a map returned earlier
     * changes with it. Throws if no response has been stored yet.
     */
    private HashMap<String, String> collect() throws Exception
    {
        if (responseStr != null && !responseStr.isEmpty()) {
            ObjectMapper mapper = new ObjectMapper();
            JsonNode rootNode = mapper.readTree(responseStr);

            entryMap.clear();
            entryMap.putAll(collectEntry(rootNode));

            return entryMap;
        } else {
            throw new Exception("Response buffer cannot be empty.");    
        }
    }

    private List<HashMap<String, String>> collectList() throws Exception
    {
        if (responseStr != null && !responseStr.isEmpty()) {
            ObjectMapper mapper = new ObjectMapper();
            JsonNode rootNode = mapper.readTree(responseStr);

            entryMapList.clear();
            entryMapList.addAll(collectEntryList(rootNode));

            return entryMapList;
        } else {
            throw new Exception("Response buffer cannot be empty.");
        }
    }
    
    private HashMap<String, String> collectEntry(JsonNode rootNode) throws JsonProcessingException, IOException
    {
        HashMap<String, String> entryMap = new HashMap<String, String>();

        entryMap = collectJsonNode(entryMap, rootNode, null);
        
        return entryMap;
    }

    /**
     * Only array-valued top-level fields, such as a collection's member list, are collected. Each
     * element is flattened into its own map. The elements of several arrays are joined in field
     * order.
     */
    private List<HashMap<String, String>> collectEntryList(JsonNode rootNode) throws JsonProcessingException, IOException
    {
        List<HashMap<String, String>> entryList = new ArrayList<HashMap<String, String>>();
        
        for (JsonNode currentNode : rootNode)
        {
            if (!currentNode.isArray()) {
                continue;
            }

            for(JsonNode item : currentNode) {
                HashMap<String, String> entryMap = new HashMap<String, String>();
                entryMap = collectJsonNode(entryMap, item, null);
                entryList.add(entryMap);
            }
        }
        
        return entryList;
    }

    /**
     * Nested objects are flattened into "/"-joined keys, so {"Status":{"State":"Enabled"}} gives
     * "Status/State" = "Enabled". Arrays are not descended into; they are stored as one joined
     * value.
     */
    private HashMap<String, String> collectJsonNode(HashMap<String, String> collection, JsonNode currentNode, String keyPath)
    {
        Iterator<Map.Entry<String, JsonNode>> fields = currentNode.fields();

        while (fields.hasNext())
        {
            Map.Entry<String, JsonNode> jsonField = fields.next();

            if (jsonField.getValue().isContainerNode() && !jsonField.getValue().isArray())
            {
                collection = collectJsonNode(collection, jsonField.getValue(), updateKeyPath(keyPath, jsonField.getKey()));
            }
            else
            {
                collection.put(updateKeyPath(keyPath, jsonField.getKey()), getJsonStringValue(jsonField.getValue()));
            }
        }
        return collection;
    }

    /**
     * A null response keeps the previous one. The no-argument getEntry()/getEntryList() calls rely
     * on this to reuse the last GET response.
     */
    private void setRedfishResponse(String resp)
    {
        if (null != resp) {
            responseStr = resp;
        }
            
        return;
    }

    /**
     * Text, number, boolean and array nodes yield a value; JSON null maps to null.
     * ["a","b"] gives "a, b", and an empty array gives null.
     */
    private String getJsonStringValue(JsonNode node)
    {
        String value = null;

        if (node.isTextual()) 
        {
            value = node.textValue();
        }
        else if (node.isBoolean()) {
            value = String.valueOf(node.asBoolean());
        } else if (node.isNumber()) {
            value = node.asText();
        } else if (node.isArray()) {
            Iterator<JsonNode> ite = node.iterator();
            while (ite.hasNext()) {
                if(null == value) {
                    value = getJsonStringValue(ite.next());
                } else {
                    value = value + (", " + getJsonStringValue(ite.next()));
                }
            }
        }

        return value;
    }

    private String updateKeyPath(String path, String currentKey)
    {
        // A null path marks the top level, so no leading "/" is added.
        return (path==null)?currentKey:(path+"/"+currentKey);
    }

    private List<String> getUnknownProperty(String patchResponse) throws JsonProcessingException, IOException {
        ObjectMapper mapper = new ObjectMapper();
        JsonNode rootNode = mapper.readTree(patchResponse);
        // findPath takes the first "@Message.ExtendedInfo" found anywhere in the response. If none
        // exists, it returns a missing node, which is not an array, and the list stays empty.
        JsonNode extendedInfoNode = rootNode.findPath("@Message.ExtendedInfo");
        List<String> unknownPropertyList = new ArrayList<String>();
        
        if (extendedInfoNode.isArray()) {
            for (int index = 0; index < extendedInfoNode.size(); index++) {
                JsonNode element = extendedInfoNode.get(index);
                JsonNode messageIdProp = element.findValue("MessageId");
                String messageIdPropText = messageIdProp.asText();
                
                // contains() is used so the match works whatever registry prefix comes before the
                // message name. The property name is taken from the first MessageArgs entry.
                if (messageIdPropText.contains("PropertyUnknown") || messageIdPropText.contains("PropertyNotWritable")) {
                    JsonNode messageArgsNode = element.path("MessageArgs");
                    String unknownProp = messageArgsNode.get(0).asText();
                    unknownPropertyList.add(unknownProp);
                }
            }
        }
        
        return unknownPropertyList;
    }
    
    private String getJsonBody(List<String> unknownPropList, String response) throws JsonProcessingException, IOException {
        ObjectMapper mapper = new ObjectMapper();
        JsonNode rootNode = mapper.readTree(response);
        
        for (String unknownPropKey: unknownPropList) {
            removeNode(rootNode, unknownPropKey);
        }
        
        return rootNode.toString();
    }
    
    /**
     * After a removal the method returns at once, because the iterator cannot continue over a
     * changed map. Within one object, only the first matching key is removed, including any found
     * in earlier siblings' subtrees. Every element of an array is searched.
     */
    private void removeNode(JsonNode jsonNode, String removeKey) {
        
        if (jsonNode.isObject()) {
            
            ObjectNode objectNode = (ObjectNode) jsonNode;
            Iterator<Map.Entry<String, JsonNode>> iter = objectNode.fields();

            while (iter.hasNext()) {
                Map.Entry<String, JsonNode> entry = iter.next();
                if (removeKey.equals(entry.getKey())) {
                    ((ObjectNode)jsonNode).remove(removeKey);
                    return;
                }
                
                removeNode(entry.getValue(), removeKey);
            }
            
        } else if (jsonNode.isArray()) {
            
            ArrayNode arrayNode = (ArrayNode) jsonNode;
            for (int i = 0; i < arrayNode.size(); i++) {
                removeNode(arrayNode.get(i), removeKey);
            }
        } else if (jsonNode.isValueNode()) {
            
        }
    }
    
    /**
     * findPath searches depth first for the first field with that name anywhere below, not only
     * among direct children. For "a/b/c" it finds "a", then the first "b" under it, then the first
     * object holding "c". If no object holds the last key, findParent returns null and the
     * callers' casts fail.
     */
    private JsonNode getTargetNode(JsonNode rootNode, String keyPath) {
        JsonNode targetNode = rootNode;
        String[] keys;
        String targetKey = keyPath;
        
        if (keyPath.contains("/")) {
            keys = keyPath.split("/");
            for(int index = 0; index < keys.length - 1; index++) {
                targetNode = targetNode.findPath(keys[index]);
            }
            targetKey = keys[keys.length - 1];
        }

        return targetNode.findParent(targetKey);
    }

    /**
     * A key without "/" is returned as it is.
     */
    private String getNodeKey(String keyPath) {
        String[] keys = keyPath.split("/");
        return keys[keys.length - 1];
    }
}
