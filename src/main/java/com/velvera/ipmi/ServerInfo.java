/*
 * Holds one server entry and converts it to and from a comma-separated line of name, IP, port and
 * description, the format in which server lists are stored and exchanged.
 */
package com.velvera.ipmi;

import java.util.StringTokenizer;

class ServerInfo
{
    public String name;
    public String ip;
    public int port;
    public String description;

    public ServerInfo()
    {
    }

    public String toString()
    {
        return new StringBuffer().append(name).append(",").append(ip).append(",").append(port).append(",").append(description).toString();
    }

    public String toFormatString()
    {
        return new StringBuffer().append("Name = ").append(name).append(", IP = ").append(ip).append(", Port = ").append(port).append(", Description = ").append(description).toString();
    }

    /**
     * StringTokenizer skips empty and leading delimiters, so a leading comma is harmless. Any
     * tokens after the fourth are ignored, so a description containing a comma keeps only its
     * first part, and a non-numeric port throws NumberFormatException.
     */
    public static ServerInfo fromRaw(String data)
    {
        ServerInfo serverInfo = new ServerInfo();
        StringTokenizer st = new StringTokenizer(data, ",");
        serverInfo.name = st.nextToken();
        serverInfo.ip = st.nextToken();
        serverInfo.port = Integer.parseInt(st.nextToken());
        serverInfo.description = st.nextToken();

        return serverInfo;
    }
}
